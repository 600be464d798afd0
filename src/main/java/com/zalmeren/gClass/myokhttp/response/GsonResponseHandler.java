package com.zalmeren.gClass.myokhttp.response;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * A callback class that receives a Response parsed by Gson into the handler's type argument.
 */
public abstract class GsonResponseHandler<T> implements IResponseHandler {

    public abstract void onSuccess(int statusCode, T response);

    /**
     * The T of the anonymous subclass, that the body is parsed into.
     */
    public final Type getType() {
        return ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    @Override
    public void onProgress(long currentBytes, long totalBytes) {

    }
}

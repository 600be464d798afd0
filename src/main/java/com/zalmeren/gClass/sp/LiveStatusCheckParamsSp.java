/*
 * Persists a fixed set of live-status check parameters in a CommonSp store named
 * live_status_check_params, reached through one lazily built shared instance. Each setter writes
 * one key and each getter reads that same key, handing the caller's def to getValue. The values
 * fall into a general group and a separate teacher group with their own keys, so writing one group
 * never changes the other.
 */
package com.zalmeren.gClass.sp;

import android.content.Context;

public class LiveStatusCheckParamsSp extends CommonSp {

	/**
	 * Built on the first getInstance call and then returned to every later caller, since nothing
	 * here resets it.
	 */
	private static LiveStatusCheckParamsSp instance;
	private static final String SP_NAME = "live_status_check_params";
	// 保存的键
	private static final String KEY_IS_OPEN = "key_is_open";
	private static final String KEY_T = "key_t";
	private static final String KEY_C1 = "key_c1";
	private static final String KEY_C1a = "key_c1a";
	private static final String KEY_C2 = "key_c2";
	private static final String KEY_C3 = "key_c3";
	private static final String KEY_C3a = "key_c3a";
	private static final String KEY_C4 = "key_c4";
	private static final String KEY_T1 = "key_t1";
	private static final String KEY_T2 = "key_t2";
	private static final String KEY_T3 = "key_t3";
	private static final String KEY_TEACHER_IS_OPEN = "key_teacher_is_open";
	private static final String KEY_TEACHER_R = "key_teacher_r";
	private static final String KEY_TEACHER_C1 = "key_teacher_c1";
	private static final String KEY_TEACHER_C2 = "key_teacher_c2";
	private static final String KEY_TEACHER_T1 = "key_teacher_t1";
	private static final String KEY_TEACHER_T2 = "key_teacher_t2";
	
	/**
	 * Double-checked: the unlocked test skips locking once the instance exists, and the second
	 * test inside the lock stops two threads that both saw null from each building one.
	 */
	public static final LiveStatusCheckParamsSp getInstance(Context context) {
		if (instance == null) {
			synchronized (SettingSp.class) {
				if (instance == null) {
					instance = new LiveStatusCheckParamsSp(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Private, so getInstance is the only way to obtain the store; the context is passed straight
	 * to CommonSp along with the store name.
	 */
	private LiveStatusCheckParamsSp(Context context) {
		super(context, SP_NAME);
	}
	
	public void setOpen(boolean b) {
		setValue(KEY_IS_OPEN, b);
	}

	/**
	 * The caller's def goes to getValue with the key, so what comes back before any setOpen call
	 * depends on that argument.
	 */
	public boolean getOpen(boolean def) {
		return getValue(KEY_IS_OPEN, def);
	}
	
	public void setT(int T) {
		setValue(KEY_T, T);
	}

	public int getT(int def) {
		return getValue(KEY_T, def);
	}
	
	public void setC1(int C1) {
		setValue(KEY_C1, C1);
	}

	public int getC1(int def) {
		return getValue(KEY_C1, def);
	}
	
	public void setC1a(int C1a) {
		setValue(KEY_C1a, C1a);
	}

	public int getC1a(int def) {
		return getValue(KEY_C1a, def);
	}
	
	public void setC2(int C2) {
		setValue(KEY_C2, C2);
	}

	public int getC2(int def) {
		return getValue(KEY_C2, def);
	}
	
	public void setC3(int C3) {
		setValue(KEY_C3, C3);
	}

	public int getC3(int def) {
		return getValue(KEY_C3, def);
	}
	
	public void setC3a(int C3a) {
		setValue(KEY_C3a, C3a);
	}

	public int getC3a(int def) {
		return getValue(KEY_C3a, def);
	}
	
	public void setC4(int C4) {
		setValue(KEY_C4, C4);
	}

	public int getC4(int def) {
		return getValue(KEY_C4, def);
	}
	
	public void setT1(int T1) {
		setValue(KEY_T1, T1);
	}

	public int getT1(int def) {
		return getValue(KEY_T1, def);
	}
	
	public void setT2(int T2) {
		setValue(KEY_T2, T2);
	}

	public int getT2(int def) {
		return getValue(KEY_T2, def);
	}
	
	public void setT3(int T3) {
		setValue(KEY_T3, T3);
	}

	public int getT3(int def) {
		return getValue(KEY_T3, def);
	}
	
	/**
	 * Teacher settings use their own keys, so they are stored independently of the general open
	 * flag and values above.
	 */
	public void setTeacherOpen(boolean b) {
		setValue(KEY_TEACHER_IS_OPEN, b);
	}

	public boolean getTeacherOpen(boolean def) {
		return getValue(KEY_TEACHER_IS_OPEN, def);
	}
	
	public void setTeacherR(int R) {
		setValue(KEY_TEACHER_R, R);
	}

	public int getTeacherR(int def) {
		return getValue(KEY_TEACHER_R, def);
	}
	
	public void setTeacherC1(int C1) {
		setValue(KEY_TEACHER_C1, C1);
	}

	public int getTeacherC1(int def) {
		return getValue(KEY_TEACHER_C1, def);
	}
	
	public void setTeacherC2(int C2) {
		setValue(KEY_TEACHER_C2, C2);
	}

	public int getTeacherC2(int def) {
		return getValue(KEY_TEACHER_C2, def);
	}
	
	public void setTeacherT1(int T1) {
		setValue(KEY_TEACHER_T1, T1);
	}

	public int getTeacherT1(int def) {
		return getValue(KEY_TEACHER_T1, def);
	}
	
	public void setTeacherT2(int T2) {
		setValue(KEY_TEACHER_T2, T2);
	}

	public int getTeacherT2(int def) {
		return getValue(KEY_TEACHER_T2, def);
	}
	
}

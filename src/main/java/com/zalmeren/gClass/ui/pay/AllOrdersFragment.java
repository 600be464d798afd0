/*
 * Shows a paged list of the user's orders, filtered by the payState argument: 0 or 1 is sent to
 * the server as a filter, and any other value asks for all orders. loadData is the one path to the
 * server: mIsLoading guards it, it requests page mStartPageNo of 12 rows, and its response appends
 * rows, advances the page and sets the footer hint. Pull-to-refresh and load-more from the
 * XListView both wait one second through mloadHandler, then call loadData and store a refresh time
 * per payState in SPUtils. A pay-result broadcast triggers onRefresh, and the receiver registered
 * at view creation is unregistered in onDestroy.
 */
package com.zalmeren.gClass.ui.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmeren.gClass.MyApplication;
import com.zalmeren.gClass.R;
import com.zalmeren.gClass.adapter.MyOrderAdapter;
import com.zalmeren.gClass.bean.OrderDetail;
import com.zalmeren.gClass.helper.FinishActivityHelper;
import com.zalmeren.gClass.sp.SPUtils;
import com.zalmeren.gClass.ui.base.BaseActivity;
import com.zalmeren.gClass.ui.base.EasyFragment;
import com.zalmeren.gClass.util.ToastUtil;
import com.zalmeren.gClass.view.xListView.XListView;
import com.zalmeren.gClass.volley.ArrayResult;
import com.zalmeren.gClass.volley.Result;
import com.zalmeren.gClass.volley.StringJsonArrayRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 订单fragment界面，利用this.mPayState区别所有订单与未支付的订单
 */
public class AllOrdersFragment extends EasyFragment implements XListView.IXListViewListener {
    private XListView mOrdersXlv;
    private MyOrderAdapter<OrderDetail> mOrderAdapter;
    private List<OrderDetail> mOrdersList;
    /**
     * The host activity supplies the access token and the request queue through addDefaultRequest.
     */
    private BaseActivity mBaseActivity;
    /**
     * This is the next page to request, counted from 1; it moves on only when a page returns rows,
     * and onRefresh sets it back to 1.
     */
    private int mStartPageNo = 1;
    //是否正在加载
    private boolean mIsLoading = false;
    //fragment是否第一次初始化
    private boolean mIsFirstLoad = true;
    //消息延迟加载器
    private Handler mloadHandler;
    //付款状态
    private int mPayState;
    //date类
    private SimpleDateFormat mSimpleDateFormat;

    /**
     * 接收支付结果广播，支付成功后刷新列表
     */
    private BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A successful payment reloads the list through onRefresh, which waits one second and
            // skips the reload if a page is still loading.
            if (action.equals("action.myorder.pay.result")) {
                boolean payResult = intent.getBooleanExtra("payResult", false);
                long productId = intent.getLongExtra("goodsId", 0);
                if (payResult) {
                    onRefresh();
                }
            }
        }
    };

    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_my_orders;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState, boolean isCreateView) {
        // Setup runs only when isCreateView is true; the receiver registered here is paired with
        // the unregisterReceiver call in onDestroy.
        if (isCreateView) {
            this.mBaseActivity = (BaseActivity) getActivity();
            // A missing argument gives 0, so the list then shows unpaid orders and uses the
            // unpaid-orders time key.
            this.mPayState = getArguments().getInt("payState", 0);
            initView();
            this.mloadHandler = new Handler();
            mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String date = "";
            if (mPayState == 1) {
                date = SPUtils.get(SPUtils.KEY_FINISH_MY_ORDERS_UPDATE_TIME, "");
            } else if (mPayState == 0) {
                date = SPUtils.get(SPUtils.KEY_NO_PAY_MY_ORDERS_UPDATE_TIME, "");
            } else {
                date = SPUtils.get(SPUtils.KEY_ALL_MY_ORDERS_UPDATE_TIME, "");
            }
            // The last stored refresh time is shown at once; an empty value means this list has
            // never been refreshed.
            if (date != null && !date.isEmpty()) {
                this.mOrdersXlv.setRefreshTime(date);
            }
            // The all-orders state 2 loads here at creation, while every other state waits for the
            // first onResume, which skips state 2 so that it is not loaded twice.
            if (this.mPayState == 2) {
                loadData();
            }
            mBaseActivity.registerReceiver(mFinishReceiver, FinishActivityHelper.getFinishFilter());
        }

    }

    private void initView() {
        this.mOrdersXlv = (XListView) findViewById(R.id.xlv_my_orders);
        this.mOrdersXlv.setPullLoadEnable(true);
        this.mOrdersXlv.setXListViewListener(this);
        this.mOrdersList = new ArrayList<>();
        this.mOrderAdapter = new MyOrderAdapter<OrderDetail>(mBaseActivity, this.mOrdersList);
        this.mOrdersXlv.setAdapter(this.mOrderAdapter);
        this.mOrdersXlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 0 is the list's header row, so data rows start at position 1 and map to
                // index position - 1.
                if (position == 0) {
                    return;
                }
                OrderDetail orderDetail = mOrdersList.get(position - 1);
                Intent intent = new Intent(mBaseActivity, OrderDetailActivity.class);
                intent.putExtra("type", orderDetail.getItemType());
                intent.putExtra("orderId", orderDetail.getOrderId());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared only for states other than 2, and for state 2 it stays true but is
        // never acted on.
        if (mIsFirstLoad) {
            if (mPayState != 2) {
                mIsFirstLoad = false;
                loadData();
            }
        }
    }

    private void loadData() {
        // A call made while a request is in flight is dropped; both the error and the response
        // listener clear mIsLoading again.
        if (!mIsLoading) {
            mIsLoading = true;
            String url = MyApplication.getInstance().getConfig().MY_ORDERS;
            HashMap<String, String> params = new HashMap<>();
            params.put("access_token", mBaseActivity.mAccessToken);
            // Only states 0 and 1 are sent as a server filter, so any other state fetches every
            // order.
            if (mPayState == 0 || mPayState == 1) {
                params.put("payState", String.valueOf(mPayState));
            }
            params.put("index", String.valueOf(mStartPageNo));
            // The page size is 12, and the response compares the returned count with it to decide
            // whether more pages may exist.
            params.put("rows", String.valueOf(12));
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    ToastUtil.showErrorData(mBaseActivity);
                    mIsLoading = false;
                }
            };

            StringJsonArrayRequest<OrderDetail> request =
                    new StringJsonArrayRequest<OrderDetail>(
                            url,
                            errorListener,
                            new StringJsonArrayRequest.Listener<OrderDetail>() {
                                @Override
                                public void onResponse(ArrayResult<OrderDetail> result) {
                                    boolean isSuccess = Result.defaultParser(mBaseActivity, result,
                                            true);
                                    // Page 1 replaces the list; it is cleared before the success
                                    // check, so a failed first page leaves the list empty.
                                    if (mStartPageNo == 1) {
                                        mOrdersList.clear();
                                    }
                                    if (isSuccess) {
                                        List<OrderDetail> list = result.getData();
                                        if (list != null && list.size() > 0) {
                                            mOrdersList.addAll(list);
                                            mStartPageNo++;
                                            // A full page suggests more data: 12 rows show the
                                            // normal hint, while 7 rows or none show no-more-data.
                                            // An empty page does not advance mStartPageNo, so the
                                            // next load-more asks for the same index again.
                                            if (result.getData().size() == 12) {
                                                mOrdersXlv.resetFooterContent(getString(R.string
                                                        .xlistview_footer_hint_normal));
                                                mOrdersXlv.showFooterHint();
                                            } else {
                                                mOrdersXlv.resetFooterContent(getString(R.string
                                                        .xlistview_footer_hint_no_more_data));
                                                mOrdersXlv.showFooterHint();
                                            }
                                        } else {
                                            mOrdersXlv.resetFooterContent(getString(R.string
                                                    .xlistview_footer_hint_no_more_data));
                                            mOrdersXlv.showFooterHint();
                                        }
                                    } else {
                                        mOrdersXlv.resetFooterContent(getString(R.string
                                                .xlistview_footer_hint_no_more_data));
                                        mOrdersXlv.showFooterHint();
                                    }
                                    // The adapter was built on mOrdersList itself, so the changes
                                    // above show only after this notify.
                                    mOrderAdapter.notifyDataSetChanged();
                                    mIsLoading = false;
                                }
                            },
                            OrderDetail.class,
                            params
                    );
            mBaseActivity.addDefaultRequest(request);
        }
    }

    @Override
    public void onLoadMore() {
        // After one second loadData starts, and updateRefreshTime then stops the header and footer
        // indicators at once rather than when the response arrives.
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData();
                updateRefreshTime();
            }
        }, 1000);
    }

    @Override
    public void onRefresh() {
        mloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A refresh made while a page is loading is dropped, so the page number is not
                // reset under the pending response.
                if (!mIsLoading) {
                    // The footer goes back to the normal hint before page 1 is fetched again,
                    // replacing any no-more-data state.
                    mOrdersXlv.resetFooterContent(getString(R.string
                            .xlistview_footer_hint_normal));
                    mStartPageNo = 1;
                    loadData();
                }
                // The indicators are stopped and the time is stored even when the refresh was
                // dropped.
                updateRefreshTime();
            }
        }, 1000);
    }

    /**
     * 更新刷新时间
     */
    private void updateRefreshTime() {
        mOrdersXlv.stopRefresh();
        mOrdersXlv.stopLoadMore();
        String date = "";
        if (mPayState == 1) {
            date = SPUtils.get(SPUtils.KEY_FINISH_MY_ORDERS_UPDATE_TIME, "");
        } else if (mPayState == 0) {
            date = SPUtils.get(SPUtils.KEY_NO_PAY_MY_ORDERS_UPDATE_TIME, "");
        } else {
            date = SPUtils.get(SPUtils.KEY_ALL_MY_ORDERS_UPDATE_TIME, "");
        }
        // The label shows the time stored by the previous refresh, and the current time is saved
        // below for the next one; only the first refresh shows the current time directly.
        if (date == null || date.isEmpty()) {
            mOrdersXlv.setRefreshTime(mSimpleDateFormat.format(new Date()));
        } else {
            mOrdersXlv.setRefreshTime(date);
        }
        if (mPayState == 1) {
            SPUtils.put(SPUtils.KEY_FINISH_MY_ORDERS_UPDATE_TIME, mSimpleDateFormat.format(new Date()));
        } else if (mPayState == 0) {
            SPUtils.put(SPUtils.KEY_NO_PAY_MY_ORDERS_UPDATE_TIME, mSimpleDateFormat.format(new Date()));
        } else {
            SPUtils.put(SPUtils.KEY_ALL_MY_ORDERS_UPDATE_TIME, mSimpleDateFormat.format(new Date()));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing pending delayed loads keeps any of them from running loadData after the
        // fragment is destroyed.
        mloadHandler.removeCallbacksAndMessages(null);
        mBaseActivity.unregisterReceiver(mFinishReceiver);
    }
}

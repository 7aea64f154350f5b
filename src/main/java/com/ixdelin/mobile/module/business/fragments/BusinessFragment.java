/*
 * Hosts the business home screen. The first time its view is created, it inflates a layout and
 * places one child fragment, chosen by an integer resource, into a container. If a remotely loaded
 * barrage config asks for it, it also starts a danmaku strip. A Timer refetches the danmaku list
 * every 30 seconds off the main thread, and a main-looper Handler then plays that list one item at
 * a time through the adapter. The volatile viewUsable flag, set by the lifecycle callbacks, gates
 * the fetches, and onDestroy stops the timer, pending handler messages and Rx subscriptions.
 */
package com.ixdelin.mobile.module.business.fragments;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.disposables.CompositeDisposable;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.business.BusinessResource;
import com.ixdelin.mobile.module.business.adapters.DanmaKuInfoAdapter;
import com.ixdelin.mobile.module.business.api.RxApiManager;
import com.ixdelin.mobile.module.business.models.CommunityChooseArea;
import com.ixdelin.mobile.module.business.models.DanmakuInfo;
import com.ixdelin.mobile.module.common.CommonResource;
import com.ixdelin.mobile.module.common.api.ApiCallbacks;
import com.ixdelin.mobile.module.common.api.CommonApiManager;
import com.ixdelin.mobile.module.common.base.BaseFragment;
import com.ixdelin.mobile.module.common.utils.DebugLog;
import com.ixdelin.mobile.module.common.utils.DensityUtils;
import com.ixdelin.mobile.module.common.utils.LogUtils;
import com.ixdelin.mobile.module.common.models.BarrageConfig;
import com.ixdelin.mobile.module.common.widget.SpaceItemDecoration;

import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class BusinessFragment extends BaseFragment{

    private Context context;
    /**
     * The Timer is created with the fragment but only scheduled in initDanmakuView. After it is
     * cancelled in onDestroy it cannot be scheduled again.
     */
    Timer timer = new Timer();
    TimerTask timerTask;
    CommunityChooseArea chooseArea;
    private CompositeDisposable subscriptions;
    private View rootView;
    private BaseFragment childFragment;
    private RecyclerView danmakuRecyclerView;
    private DanmaKuInfoAdapter danmakuAdapter;
    /**
     * This is volatile because lifecycle callbacks write it on the main thread while the TimerTask
     * reads it on the Timer's own thread.
     */
    private volatile boolean viewUsable;

    /**
     * The same default drawable is shown while loading and on error, the image is cropped to a
     * circle, and no transition animation is played.
     */
    public final com.bumptech.glide.request.RequestOptions requestOptions = new com.bumptech.glide.request.RequestOptions()
            .error(CommonResource.DrawableIds.def_item_details)
            .placeholder(CommonResource.DrawableIds.def_item_details)
            .centerCrop()
            .transform(new com.bumptech.glide.load.resource.bitmap.CircleCrop())
            .dontAnimate();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.debug("BusinessFragment onCreateView ");
        context = getContext();
        // rootView is kept after the first call, so inflation, child-fragment placement and the
        // barrage-config request run only once. Later calls return the cached view.
        if (rootView == null) {
            rootView = inflater.inflate(BusinessResource.LayoutIds.mbusiness_fragment_main, container, false);
            // This instance stays in place when the resource value is none of 0, 1 or 2.
            childFragment = new FindGroupFragment();
            switch (getActivity().getResources()
                    .getInteger(BusinessResource.IntegerIds.business_homepage_type)) {
                case 0:
                    childFragment = new FindGroupFragment();
                    break;
                case 1:
                    childFragment = ProductFragment.newInstance();
                    break;
                case 2:
                    childFragment =  new ShopHomeFragment();
                    break;
            }
            // The composite must exist before initDanmakuView runs, because every timer tick adds
            // its subscription to it.
            if (subscriptions == null){
                subscriptions = new CompositeDisposable();
            }
            getChildFragmentManager().beginTransaction().replace(BusinessResource.ViewIds.business_container, childFragment,
                    "childFragment").commitAllowingStateLoss();
            //初始化弹幕
            CommonApiManager.getInstance().loadBarrageConfig(new ApiCallbacks.ApiCallback() {
                @Override
                public void onSuccess(Object object) {
                    handleBarrageConfig((BarrageConfig) object);
                }

                // On failure the danmaku strip is never initialized, and no timer is scheduled.
                @Override
                public void onFail(Throwable error) {

                }

                // The strip is set up only when the config is non-null, its showPositionList is
                // non-null, and that list contains the value 1.
                public void handleBarrageConfig(BarrageConfig barrageConfig){
                    if (barrageConfig != null){
                        if (barrageConfig.showPositionList!= null){
                            List<Integer> showPositionList = barrageConfig.showPositionList;
                            if (showPositionList.contains(1)){
                                initDanmakuView(rootView);
                            }
                        }
                    }
                }
            });
        }
        return rootView;
    }

    //初始化弹幕
    private void initDanmakuView(View view){
        // The view passed in is the cached rootView. The adapter, animation and spacing are all in
        // place before the list and the timer exist.
        danmakuRecyclerView = (RecyclerView) view.findViewById(BusinessResource.ViewIds.recycler_danmu);
        danmakuRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        danmakuAdapter = new DanmaKuInfoAdapter(BusinessResource.LayoutIds.mbusiness_item_danmaku_info, true, Gravity.CENTER);
        danmakuRecyclerView.setAdapter(danmakuAdapter);
        // This layout animation is replayed by scheduleLayoutAnimation each time the handler adds
        // an item.
        danmakuRecyclerView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(context, BusinessResource.AnimIds.layout_animation_fall_down));
        // The guard keeps the spacing from stacking if the setup runs again on the same
        // RecyclerView.
        if (danmakuRecyclerView.getItemDecorationCount() == 0) {
            // The 12dp value is converted to pixels for the current screen density.
            danmakuRecyclerView.addItemDecoration(new SpaceItemDecoration(0, 0, 0, DensityUtils.dp2px(context, 12)));
        }

        // The list starts empty, so the handler's size check sees 0 until the first fetch fills
        // it.
        danmakuList = new LinkedList<>();
        // This is set true here so the first tick can fetch even when no lifecycle callback has
        // set the flag yet.
        viewUsable = true;

        // 开启定时任务
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer thread, and the flag is its only check on whether the
                // fragment is in use.
                DebugLog.logDebug("isViewUseable-->" + viewUsable);
                if (viewUsable) {
                    // Each tick adds a new subscription to the composite, and they are all
                    // disposed together in onDestroy.
                    subscriptions.add(
                            RxApiManager.getInstance()
                                    .getHomeDanmakuList(31L)
                                    .unsubscribeOn(Schedulers.io())
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribeWith(new DisposableObserver() {
                                        @Override
                                        public void onNext(Object result) {
                                            handleDanmakuList((List<DanmakuInfo>) result);
                                        }
                                        public void handleDanmakuList(List<DanmakuInfo> danmakuList){
                                            // A null result leaves the previous list and the
                                            // running display loop untouched.
                                            if (danmakuList != null) {
                                                // The list is refilled in place and the index is
                                                // reset to 0, so the new data plays from its first
                                                // item.
                                                BusinessFragment.this.danmakuList.clear();
                                                BusinessFragment.this.danmakuList.addAll(danmakuList);
                                                BusinessFragment.this.danmakuIndex.set(0);
                                                refreshDanmaku();
                                            }
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            // A failed fetch only posts a clear message. Pending
                                            // display messages keep cycling the list from the
                                            // previous fetch.
                                            if (handler != null) {
                                                Message message = Message.obtain();
                                                message.what = 2;
                                                handler.sendMessage(message);
                                            }
                                        }

                                        @Override
                                        public void onComplete() {

                                        }
                                    })
                    );
                }
            }
        };
        // The first fetch runs after 1 s, and later fetches run every 30 s. Each successful fetch
        // restarts the display loop through refreshDanmaku.
        timer.schedule(timerTask, 1000, 30000);
    }

    /**
     * The index into danmakuList is read and advanced by the Handler and reset by each successful
     * fetch.
     */
    private AtomicInteger danmakuIndex = new AtomicInteger(0);
    private volatile LinkedList<DanmakuInfo> danmakuList;
    /**
     * Removing every pending message keeps exactly one display loop alive. Without this, each 30 s
     * fetch would start another loop alongside the old one.
     */
    private void refreshDanmaku(){
        handler.removeCallbacksAndMessages(null);
        //切换数据时先清空
        if (danmakuAdapter != null && danmakuAdapter.getData().size() > 0){
            danmakuAdapter.getData().clear();
            danmakuAdapter.notifyDataSetChanged();
        }
        Message message = Message.obtain();
        message.what = 1;
        // The first item of the new list appears 500 ms after the data arrives.
        handler.sendMessageDelayed(message,500);
    }

    /**
     * Message 1 shows the next item, queues message 2 for 4 s later, and reposts itself for 5 s
     * later. Message 2 clears the adapter. So an item shown at time t is cleared at t+4 s, and the
     * next one appears at t+5 s.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // With an empty list nothing is shown, but the loop still reposts itself every 5 s
                // until data arrives.
                if (danmakuList.size() > 0 && (danmakuIndex.get() < danmakuList.size())) {
                    DanmakuInfo danmakuInfo = danmakuList.get(danmakuIndex.get());
                    if (danmakuInfo != null) {
                        danmakuAdapter.getData().add(danmakuInfo);
                        danmakuAdapter.notifyDataSetChanged();
                        danmakuRecyclerView.scheduleLayoutAnimation();

                        // 处理下一条数据发送
                        danmakuIndex.addAndGet(1);
                        // The index wraps around. With 3 items it goes 0, 1, 2, and after item 2
                        // is shown it reaches 3, which equals the size, so it resets to 0.
                        if (danmakuIndex.get() == danmakuList.size()){
                            danmakuIndex.set(0);
                        }

                        //设置4秒后清空数据发送移除消息
                        Message removeMessage = Message.obtain();
                        removeMessage.what = 2;
                        handler.sendMessageDelayed(removeMessage,4000);
                    }
                }
                Message.obtain();
                Message message = Message.obtain();
                message.what = 1;
                // This message is reposted even when nothing was shown, which keeps the loop
                // running.
                handler.sendMessageDelayed(message, 5000);
            } else if (msg.what == 2){
                //移除消息
                danmakuAdapter.getData().clear();
                danmakuAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * The container is swapped to a zone ProductFragment. The field is updated as well, so
     * refresh() reaches the new child.
     */
    public void replaceChildFragment(String managerId,String titleName){
        childFragment = ProductFragment.newZoneInstance(managerId,titleName);
        // commitAllowingStateLoss lets the commit go through even after the state has been saved,
        // at the cost of possibly losing this change on restore.
        getChildFragmentManager().beginTransaction().replace(BusinessResource.ViewIds.business_container, childFragment, "childFragment").commitAllowingStateLoss();
    }

    public void setChooseArea(CommunityChooseArea chooseArea) {
        this.chooseArea = chooseArea;
    }

    public CommunityChooseArea getChooseArea () {
        return chooseArea;
    }


    @Override
    public void refresh() {
        super.refresh();
        // Refresh is forwarded only to the child fragment currently held in the field.
        if (childFragment != null){
            childFragment.refresh();
        }
    }

    @Override
    public void onResume() {
        // viewUsable only gates the timer's fetches. The Handler's display loop keeps running
        // while the fragment is paused.
        viewUsable = true;
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        viewUsable = false;
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Fetches stop once the view is gone, but rootView stays cached, so the next onCreateView
        // reuses it.
        viewUsable = false;
    }

    @Override
    public void onDestroy() {
        // Pending handler messages, the timer task and timer, and the Rx subscriptions are all
        // stopped here, before super.onDestroy.
        DebugLog.release();
        if (handler != null){
            handler.removeCallbacksAndMessages(null);
        }
        if (timerTask != null){
            timerTask.cancel();
        }
        if (timer != null){
            timer.cancel();
        }
        if (context != null){
            context = null;
        }
        if (subscriptions != null){
            // Disposing the composite ends all subscriptions added by timer ticks, and the
            // composite cannot accept new ones afterwards.
            subscriptions.dispose();
        }
        super.onDestroy();
    }
}

/*
 * Home tab: loads index info from getIndexInfo, adding userId when logged in, and starts from the
 * cached index. LoadUI saves a good reply to the cache, fills the poster pager, starts the
 * headline rotation and sets the bottom banner. A handler reposts myRunnText every 5 seconds to
 * cycle the headlines with a slide-in animation. Buttons open the customer picker and work team
 * (both behind a login check), strategies, customer service and messages. A "PushMsgArrived" event
 * aimed at this class shows the new-message icon.
 */
package com.syvotix.ibroker.frags;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvotix.cfph.library.HoloBaseFragment;
import com.syvotix.cfph.library.adapter.ImagePagerAdapter;
import com.syvotix.cfph.library.events.DataChangeEvent;
import com.syvotix.cfph.library.model.IndexBean;
import com.syvotix.cfph.library.model.NewsPageBean;
import com.syvotix.cfph.library.util.ScreenUtils;
import com.syvotix.cfph.library.util.StringUtil;
import com.syvotix.ibroker.R;
import com.syvotix.ibroker.comm.ConfigUrl;
import com.syvotix.ibroker.comm.LocalCookie;
import com.ralvolia.widget.infiniteviewpager.InfiniteViewPager;
import com.ralvolia.widget.infiniteviewpager.LinePageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.holoeverywhere.LayoutInflater;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.first_page)
public class FirstPageFrag extends HoloBaseFragment<IndexBean> {

    @ViewInject(R.id.fp_mymsg_ico)
    private ImageView fp_mymsg_ico;

    @ViewInject(R.id.fp_toutiao_txt)
    private TextView fp_toutiao_txt;
    @ViewInject(R.id.fp_bottom_img)
    private ImageView fp_bottom_img;

    @Override
    protected void Fragment_Load() {
        mIsFirstShow = true;
        mTitle = getString(R.string.app_name);
        mApiUrl = ConfigUrl.getConfigInstance().getIndexInfo;
        // Starts from the cached index; LoadUI compares the bean it gets against this cache.
        mEntityBean = LocalCookie.getIndexInfo();

        if (LocalCookie.isLoginAuth()) {
            mParams.put("userId", LocalCookie.getUserID());
        }
    }

    @Override
    public void onDestroy() {
        // Clears the pager's views and drops the reference before the fragment is destroyed.
        if (recycleViewPager != null) {
            recycleViewPager.removeAllViews();
            recycleViewPager = null;
        }
        super.onDestroy();
    }

    @Override
    public void setTitle() {
        super.setTitle();
        if (mTitleBar != null) {
            mTitleBar.setTitleLogo(R.drawable.head_logo);
        }
    }

    @Override
    public View LoadView(LayoutInflater inflater, ViewGroup container, int layout) {
        View v = super.LoadView(inflater, container, layout);
        BannerAutoFit(fp_bottom_img, 0.24f);
        v.findViewById(R.id.fp_btnL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without login the login screen is shown and navigation stops.
                if (!LocalCookie.isLoginAuth()) {
                    LocalCookie.showLogin(getActivity(), null);
                    return;
                }
                showFragment(CustomerRadioListFrag.class);
            }
        });
        v.findViewById(R.id.fp_btnR).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!LocalCookie.isLoginAuth()) {
                    LocalCookie.showLogin(getActivity(), null);
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString( "teamleader", "teamleader");
                showFragment(WorkTeamFrag.class, bundle);
            }

        });
        return v;
    }

    private InfiniteViewPager recycleViewPager;
    private LinePageIndicator myPageIndicator;
    private ArrayList<NewsPageBean> PosterList;

    private void ReLoadPosterList() {
        // With no posters the method returns and the current pager is left as it is.
        if (PosterList == null || PosterList.size() <= 0)
            return;

        if (recycleViewPager != null) {
            // The old pager's views are cleared before the pager is fetched again by id.
            recycleViewPager.removeAllViews();
            recycleViewPager = null;
        }

        recycleViewPager = (InfiniteViewPager) findViewById(R.id.fp_headImg);

        List<String> imgList = new ArrayList<String>();
        for (NewsPageBean fp : PosterList) {
            imgList.add(fp.getImgUrl());
        }
        ImagePagerAdapter adpt = new ImagePagerAdapter(getActivity(), imgList);
        adpt.setOnItemListener(new ImagePagerAdapter.ItemOnClickListener() {

            @Override
            public void OnItemClick(View view, int index) {
                // Images were added in PosterList order, so the clicked index maps to the same
                // poster.
                NewsPageBean news = PosterList.get(index);
                showWebFragment(news);
            }
        });
        recycleViewPager.setAdapter(adpt);

        myPageIndicator = (LinePageIndicator) findViewById(R.id.indicator);
        myPageIndicator.setViewPager(recycleViewPager);
    }

    private ArrayList<NewsPageBean> HeadLines;
    private int headLineIndex = 0;

    /**
     * Shows the headline at headLineIndex, wrapping to 0 past the end, e.g. with 3 headlines it
     * shows 0, 1, 2, then 0. A single headline is shown once and is not rescheduled.
     */
    private Runnable myRunnText = new Runnable() {
        // 每隔5秒轮播一条头条
        @Override
        public void run() {
            if (HeadLines == null || HeadLines.size() <= 0)
                return;

            if (headLineIndex >= HeadLines.size())
                headLineIndex = 0;

            NewsPageBean news = HeadLines.get(headLineIndex);
            // The tag lets headtxtOnClick open the headline that is currently shown.
            fp_toutiao_txt.setTag(news);
            fp_toutiao_txt.setText(news.getTitle());
            if (HeadLines.size() > 1) {
                playJump(fp_toutiao_txt, news.getTitle());

                headLineIndex++;
                // Reposts itself every 5000 ms; LoadUI removes pending callbacks before posting,
                // so only one loop runs.
                handler.postDelayed(myRunnText, 5000);
            }
        }
    };

    private void playJump(final TextView tv, final String txtChange) {
        // Slides the text down from 20 dp above its place to its place over 300 ms; fillAfter
        // keeps the end position.
        float originalY = -ScreenUtils.dip2px(20);
        float finalY = 0f;
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(new TranslateAnimation(0, 0, originalY, finalY));
        animationSet.setDuration(300);
        animationSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animationSet.setFillAfter(true);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });

        tv.setText(txtChange);
        tv.startAnimation(animationSet);

    }

    /**
     * xUtils binds clicks on these three ids to this method.
     */
    @Event(value = {R.id.fp_strategy, R.id.fp_myservice, R.id.fp_mymsg})
    private void openPageOnClick(View btn) {
        if (btn.getId() == R.id.fp_strategy) {
            showFragment(StrategyListFrag.class);
        } else if (btn.getId() == R.id.fp_myservice) {
            Bundle bundle = new Bundle();
            bundle.putString("_url", ConfigUrl.getConfigInstance().GetCustomerService(mEntityBean.getCustomerService()));
            bundle.putBoolean("IsUseCache", true);
            showWebFragment(bundle);
        } else if (btn.getId() == R.id.fp_mymsg) {
            // The new-message icon is hidden both here and on main tab 0 before the message list
            // opens.
            fp_mymsg_ico.setVisibility(View.GONE);
            LocalCookie.mainTab.HideNewIco(0);
            showFragment(MyMsgListFrag.class);
        }
    }

    @Event(value = {R.id.fp_toutiao_txt, R.id.fp_bottom_img})
    private void headtxtOnClick(View btn) {
        NewsPageBean news = (NewsPageBean) btn.getTag();
        // No tag means no headline or new-user banner has been set yet, so nothing opens.
        if (news == null)
            return;
        news.setImgUrl("");//不是用宣传栏目模版
        showWebFragment(news);
    }


    @Override
    public void onEvent(final DataChangeEvent dataEvent) {
        // Only events listing this class's hash are handled; a "PushMsgArrived" message shows the
        // icon.
        if (dataEvent != null && dataEvent.Targets.contains(getClass().hashCode()))
        {
            if (dataEvent.Result != null && dataEvent.Result.getMsg() != null)
                if (dataEvent.Result.getMsg().equals("PushMsgArrived") && fp_mymsg_ico != null) {
                    fp_mymsg_ico.setVisibility(View.VISIBLE);
                    return;
                }
        }
    }

    @Override
    protected void LoadUI(IndexBean bean) {
        // Runs on the first load, while PosterList is null, or when the bean is not the cached
        // object; the inner state check is the whole body.
        if (PosterList == null || LocalCookie.getIndexInfo() != bean)
            if (bean.getState()) {
                // Caching the bean here is what lets CustomerSysListFrag read the customer banner
                // later.
                LocalCookie.saveIndexInfo(bean);
                PosterList = bean.getPoster();
                ReLoadPosterList();

                headLineIndex = 0;
                HeadLines = bean.getHeadlines();
                // Pending rotations are removed before a new one is posted, so the loops never
                // stack.
                handler.removeCallbacks(myRunnText);
                if (HeadLines != null && HeadLines.size() > 0) {
                    handler.post(myRunnText);
                }
                NewsPageBean newUser = bean.getNewUser();
                if (newUser != null) {
                    if (!StringUtil.isEmpty(newUser.getImgUrl()))
                        mImageLoader.loadImage(newUser.getImgUrl(), fp_bottom_img, 800, 800);
                    // The tag is set even without an image URL, so tapping the bottom image still
                    // opens the new-user page.
                    fp_bottom_img.setTag(newUser);
                }
            }
    }

}

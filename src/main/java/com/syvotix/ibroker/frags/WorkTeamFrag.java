/*
 * Shows the direct team members of mKeyID (the signed-in user by default) as a pull-to-refresh
 * list, with a leader card header and a sales summary header above the rows. Fragment_Load sets up
 * the list request's JSON filter and also sends up to two extra posts. Their replies come back to
 * PostBackExt by request code: 101 fills the leader card, 102 fills the sales summary, and 103
 * confirms a remark edit. The header views are created in addHeadViewBeforSetAdapter and kept in
 * fields, so the replies and onHttpSuccess can only write into them once that call has run. Each
 * row shows sales figures with the numbers colored orange, award badges on the first three rows,
 * and a remark editor whose dialog, EditText and target user are shared fields.
 */
package com.syvotix.ibroker.frags;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.syvotix.cfph.library.ListViewBaseFragment;
import com.syvotix.cfph.library.dialog.MyDialogFrag;
import com.syvotix.cfph.library.model.IEntity;
import com.syvotix.cfph.library.model.IListEntity;
import com.syvotix.cfph.library.model.LoginUserBean;
import com.syvotix.cfph.library.util.AppUtil;
import com.syvotix.cfph.library.util.JsonUtil;
import com.syvotix.cfph.library.util.StringUtil;
import com.syvotix.cfph.library.util.ToastUtil;
import com.syvotix.cfph.library.view.ExpandView;
import com.syvotix.ibroker.R;
import com.syvotix.ibroker.comm.ConfigUrl;
import com.syvotix.ibroker.comm.LocalCookie;
import com.syvotix.ibroker.model.FiltersBean;
import com.syvotix.ibroker.model.TeamUserInfo;
import com.syvotix.ibroker.model.TeamUserProduct;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 我的团队
 */
public class WorkTeamFrag extends
        ListViewBaseFragment<IListEntity<LoginUserBean>, LoginUserBean> {

    /**
     * Leader card header. Only the 101 reply fills it, and that request is sent only when the
     * arguments hold a "teamleader" key; otherwise the card is added to the list but stays
     * unpopulated.
     */
    private View vLeader = null;
    /**
     * Toggle label of the leader card. It is assigned in the 101 handler, after the expand
     * listener that uses it is registered but before the label's own click can toggle the panel.
     */
    private TextView expand_btn = null;

    @Override
    protected void Fragment_Load() {
        mLayout_View_item = R.layout.team_list_item;
        // 标题
        if (StringUtil.isEmpty(mTitle))
            mTitle = getString(R.string.work_team);
        // 上级ID
        if (StringUtil.isEmpty(mKeyID)) {
            // With no key passed in, the filter below selects the signed-in user's own direct
            // members.
            mKeyID = LocalCookie.getUserID();
        }

        mApiUrl = ConfigUrl.getConfigInstance().getMyTeamList;

        // 上级过滤条件
        FiltersBean filter = new FiltersBean();
        FiltersBean.RuleBean r = filter.new RuleBean();
        // Three equality rules are added: parentUserId equals mKeyID, status equals "1", and
        // userType equals the app type. The whole rule list is serialized into one JSON string
        // under "filters".
        r.field = "parentUserId";
        r.op = "eq";
        r.data = mKeyID;
        filter.getRules().add(r);
        FiltersBean.RuleBean r1 = filter.new RuleBean();
        r1.field = "status";
        r1.op = "eq";
        r1.data = "1";
        filter.getRules().add(r1);
        // 用户类型过滤
        FiltersBean.RuleBean r2 = filter.new RuleBean();
        r2.field = "userType";
        r2.op = "eq";
        r2.data = ConfigUrl.GetAppType();
        filter.getRules().add(r2);

        // The app type is sent twice: inside the filter JSON and again as a plain userType
        // parameter.
        mParams.put("filters", JsonUtil.toJSONString(filter));
        mParams.put("userType", ConfigUrl.GetAppType());

        // 拉取队长账户信息
        if (getArguments().containsKey("teamleader")) {
            Map<String, Object> params = new HashMap<String, Object>();
            // Sent only when the "teamleader" argument is present; its reply, code 101, is what
            // fills vLeader.
            params.put("userId", mKeyID);
            this.PostData(params, ConfigUrl.getConfigInstance().queryUserTeamInfo,
                    101, TeamUserInfo.class, 30000);
        }
        // 获取团队统计
        Map<String, Object> params = new HashMap<String, Object>();
        // Sales totals are requested on every load, whatever the arguments. The 102 reply writes
        // them into vheadView and is skipped if that header is still null.
        params.put("userId", mKeyID);
        this.PostData(params,
                ConfigUrl.getConfigInstance().queryUserTeamSellTj, 102,
                TeamUserInfo.class);
    }

    @Override
    public void setTitle() {
        // The base title bar is set up first, and the null check skips the add button when no
        // title bar exists.
        super.setTitle();
        if (mTitleBar != null) {
            mTitleBar
                    .setRightButton(R.drawable.add_teamuser,
                            new android.view.View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Opens the QR code address page in a web fragment with no
                                    // title bar of its own.
                                    Bundle bundle = new Bundle();
                                    bundle.putString("_url", ConfigUrl
                                            .getConfigInstance().getQrcodeAddrUrl);
                                    bundle.putBoolean("_noTitle", true);
                                    showWebFragment(bundle);
                                }
                            });
        }
    }

    @Override
    protected void PostBackExt(IEntity bean, int requestCode) {
        // Replies whose state is false are ignored for all three request codes, so a failed post
        // leaves every view unchanged.
        if (bean.getState()) {
            if (requestCode == 103) {
                // The new remark is read back from the shared EditText, not from the reply, and
                // stored on tempUser, the row bean the dialog was last opened for.
                // notifyDataSetChanged then redraws that row's alias text.
                String remarkName = edt_Name.getText().toString().trim();
                tempUser.setRemarkName(remarkName);
                getAdapter().notifyDataSetChanged();
                isDataRefresh = true;

            } else if (requestCode == 101) {
                if (bean != null && bean instanceof TeamUserInfo) {
                    final TeamUserInfo myInfo = (TeamUserInfo) bean;
                    if (vLeader != null) {

                        final ExpandView ly_products = (ExpandView) vLeader
                                .findViewById(R.id.ly_products);
                        // Keeps the label in step with the panel: collapsed shows 展开 with the up
                        // icon, and expanded shows 收起 with the down icon.
                        ly_products
                                .setOnExpandListener(new ExpandView.OnExpandListener() {
                                    @Override
                                    public void onExpand(View view,
                                            boolean isExpand) {
                                        if (isExpand == false) {
                                            expand_btn.setText("展开");
                                            Drawable nav_up = getResources()
                                                    .getDrawable(
                                                            R.drawable.btn_expand__up);
                                            // setCompoundDrawables draws nothing without bounds,
                                            // so the icon is first sized to its minimum width and
                                            // height.
                                            nav_up.setBounds(
                                                    0,
                                                    0,
                                                    nav_up.getMinimumWidth(),
                                                    nav_up.getMinimumHeight());
                                            expand_btn
                                                    .setCompoundDrawables(
                                                            null,
                                                            null,
                                                            nav_up,
                                                            null); // 设置右图标
                                        } else {
                                            expand_btn.setText("收起");
                                            Drawable nav_up = getResources()
                                                    .getDrawable(
                                                            R.drawable.btn_expand_down);
                                            nav_up.setBounds(
                                                    0,
                                                    0,
                                                    nav_up.getMinimumWidth(),
                                                    nav_up.getMinimumHeight());
                                            expand_btn
                                                    .setCompoundDrawables(
                                                            null,
                                                            null,
                                                            nav_up,
                                                            null); // 设置右图标
                                        }
                                    }
                                });

                        expand_btn = (TextView) vLeader
                                .findViewById(R.id.team_expand_btn);
                        expand_btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ly_products.toggle();
                            }
                        });

                        // 默认不展开
                        ly_products.setVisibility(View.GONE);

                        if (myInfo.getRatioMaps() != null
                                && myInfo.getRatioMaps().size() > 0) {
                            // Each product row is inflated and aqClient is recycled onto it, so
                            // the id lookups below find that row's views. Rows are inserted at
                            // index i, which keeps the reply's order.
                            for (int i = 0; i < myInfo.getRatioMaps().size(); i++) {
                                TeamUserProduct p = myInfo.getRatioMaps().get(i);
                                View child = getLayoutInflater().inflate(
                                        R.layout.team_ratio_item);
                                aqClient.recycle(child);
                                mImageLoader.loadImage(p.getProductLogo(),
                                        aqClient.id(R.id.in_com_icon)
                                                .getImageView());
                                aqClient.id(R.id.in_com_name).text(
                                        p.getProductName());
                                // The maximum ratio is printed as a whole percent with no
                                // decimals; for example, 12.6 becomes 13%.
                                aqClient.id(R.id.in_ratio_txt).text(
                                        String.format("%1$.0f%%",
                                                p.getProductMaxRatio()));
                                ly_products.addView(child, i);
                            }
                            aqClient.id(R.id.line_red).visible();
                        } else {
                            aqClient.id(R.id.line_red).gone();
                        }

                        // Rebinds aqClient to the leader card, so the following id lookups resolve
                        // inside it rather than inside the last product row.
                        aqClient.recycle(vLeader);

                        View img = vLeader.findViewById(R.id.team_top_img);
                        this.BannerAutoFit(img, 0.16f, true, 0);

                        // The call button dials the parent phone from this reply. myInfo is final
                        // so that the listener can capture it.
                        aqClient.id(R.id.uc_ico_call).clicked(
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        AppUtil.callPhone(getActivity(),
                                                myInfo.getParentPhone());
                                    }
                                });
                        aqClient.id(R.id.news_title).text(
                                myInfo.getParentUserName2());
                        aqClient.id(R.id.news_content).text(
                                myInfo.getParentPhone());
                        // Sex value 2 selects the female default avatar; any other value keeps the
                        // male one.
                        int defaultHeadId = R.drawable.user_head_male;
                        if (myInfo.getParentUserSex() == 2) {
                            defaultHeadId = R.drawable.user_head_famale;
                        }
                        this.mImageLoader.loadCircleImage(
                                myInfo.getParentHeaderImg(),
                                this.aqClient.id(R.id.news_img).getImageView(),
                                defaultHeadId);
                    }
                }
            } else if (requestCode == 102) {
                // 更新团队统计
                if (vheadView != null && bean != null
                        && bean instanceof TeamUserInfo) {
                    TeamUserInfo myInfo = (TeamUserInfo) bean;
                    // aqClient is pointed at the stats header before the lookups. team_tj_time is
                    // a View field set in addHeadViewBeforSetAdapter, not a resource id.
                    aqClient.recycle(vheadView);
                    this.aqClient.id(team_tj_time).text(myInfo.getTjTime());
                    this.aqClient.id(R.id.team_txt_dayTj).text(
                            myInfo.getPriceString(
                                    myInfo.getNowDayTeamSellTj(), ""));
                    this.aqClient.id(R.id.team_txt_monthTj).text(
                            myInfo.getPriceString(
                                    myInfo.getNowMonthTeamSellTj(), ""));
                }
            }
        }
    }

    /**
     * These are protected so that WorkTeamUserFrag can build its own header into the same fields;
     * that subclass sets only vheadView and vheadTotal.
     */
    protected TextView vheadTotal = null;
    protected View vheadView = null;
    protected View team_tj_time;
    protected View head2;

    @Override
    public void addHeadViewBeforSetAdapter(PullToRefreshListView listView,
            View mainView) {
        // The null checks add each header only once per instance, however often this runs. The
        // leader card is added first, so it sits above the stats header.
        listView.getRefreshableView().setDividerHeight(0);
        if (vLeader == null) {
            vLeader = getLayoutInflater().inflate(R.layout.team_list_head_leader);
            listView.getRefreshableView().addHeaderView(vLeader);
        }
        if (vheadView == null) {
            vheadView = getLayoutInflater().inflate(R.layout.team_list_head);
            team_tj_time = vheadView.findViewById(R.id.team_tj_time);
            head2 = vheadView.findViewById(R.id.head2);
            vheadTotal = (TextView) vheadView.findViewById(R.id.team_txt_total);
            listView.getRefreshableView().addHeaderView(vheadView);
        }
    }

    @Override
    public void onHttpSuccess(IListEntity<LoginUserBean> listBean) {
        // super runs first. The header then shows the adapter's total; for example, 5 gives 共 5 人.
        super.onHttpSuccess(listBean);
        if (vheadTotal != null) {
            vheadTotal.setText(String.format("共 %d 人", getAdapter().getTotal()));
        }
        // WorkTeamUserFrag never sets team_tj_time or head2, so for that subclass the method stops
        // after the count.
        if (team_tj_time == null || head2 == null) {
            return;
        }
        // With no members, the stats time and the second header row are hidden; any positive total
        // shows them again.
        if (getAdapter().getTotal()<1) {
            team_tj_time.setVisibility(View.GONE);
            head2.setVisibility(View.GONE);
        }else {
            team_tj_time.setVisibility(View.VISIBLE);
            head2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Compiled lazily on the first call and then reused for every row.
     */
    Pattern rexPatten;

    /**
     * 将文字中的数字部分标为橙色
     */
    private void changeTextView(TextView tv, String str) {
        SpannableString spannableString = new SpannableString(str);
        if (rexPatten == null) {
            // 正则表达式,数字
            rexPatten = Pattern.compile("\\d*[[\\.?]\\d*?]", Pattern.CASE_INSENSITIVE);
        }
        // Each match is zero or more digits followed by one digit, dot, question mark or asterisk.
        // So a lone 3 matches, and 12.50 is colored as the adjacent matches 12. and 50. The start
        // plus the group length gives the match end.
        Matcher matcher = rexPatten.matcher(spannableString);
        while (matcher.find()) {
            String url = matcher.group(0);
            int end = matcher.start() + url.length();
            // SPAN_INCLUSIVE_EXCLUSIVE extends the color to text inserted at a match's start but
            // not at its end.
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange)), matcher.start(), end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        tv.setText(spannableString);
    }

    @Override
    public View BindItemView(int position, View itemView, ViewGroup parent) {
        // The row's data comes from mEntityBean rather than from position. It is held in a final
        // local so that the click listeners below keep this row's bean.
        final LoginUserBean bean = this.mEntityBean;
        this.aqClient.id(R.id.news_title).text(bean.getUserName2());
        // An empty remark shows the placeholder (备注), which can still be tapped to open the
        // editor.
        if (StringUtil.isEmpty(bean.getRemarkName()))
            this.aqClient.id(R.id.teamuser_alias).text("(备注)");
        else
            this.aqClient.id(R.id.teamuser_alias).text(
                    "(" + bean.getRemarkName() + ")");
        this.aqClient.id(R.id.teamuser_alias).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog and its EditText are built once and shared by all rows. Each open
                // resets tempUser and the EditText text to this row's bean and remark.
                if (editNameDlg == null) {
                    edt_Name = new EditText(getActivity(), null,
                            R.attr.edit_bottomStyle);
                    edt_Name.setHint("请输入备注信息");
                    editNameDlg = new MyDialogFrag(edt_Name, "修改备注");
                    editNameDlg.setDialogCloseListener(dlgCloseListener);
                }
                tempUser = bean;
                edt_Name.setText(bean.getRemarkName());
                editNameDlg.show(getChildFragmentManager());
            }
        });
        // The getters must return floating-point values for the %f slots and integers for the %d
        // slots, or String.format throws. For example, 1234.5, 100, 3 and 1 give 当月销售 1234.50
        // 元，日销售 100.00 元 and then 日报价 3 次，投保 1 单 on a second line.
        String content = String
                .format("当月销售 %1$.02f 元，日销售 %2$.02f 元\n日报价 %3$d 次，投保 %4$d 单",
                        bean.getNowMonthOrderSellEarn(),
                        bean.getDayOrderTotalSellEarn(),
                        bean.getDayOrderTotalOfferNums(),
                        bean.getDayOrderTotalSuccessNums());
        this.changeTextView(aqClient.id(R.id.news_content).getTextView(), content);
        
        int defaultHeadId = R.drawable.user_head_male;
        if (bean.getUserSex() == 2) {
            defaultHeadId = R.drawable.user_head_famale;
        }
        // After the avatar is loaded, positions 0, 1 and 2 get award badges 1 to 3, and every
        // later position hides the badge view.
        this.mImageLoader.loadCircleImage(bean.getHeaderImg(),
                this.aqClient.id(R.id.news_img).getImageView(), defaultHeadId);

        // 更新索引
        if (position == 0)
            this.aqClient.id(R.id.news_img_tag)
                    .image(R.drawable.team_award_1).visible();
        else if (position == 1)
            this.aqClient.id(R.id.news_img_tag)
                    .image(R.drawable.team_award_2).visible();
        else if (position == 2)
            this.aqClient.id(R.id.news_img_tag)
                    .image(R.drawable.team_award_3).visible();
        else
            this.aqClient.id(R.id.news_img_tag).gone();

        // Tapping a row opens TeamUserFrag with this row's bean under "_object".
        this.aqClient.id(itemView).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("_object", bean);
                showWaitingFragment(TeamUserFrag.class, bundle);
            }
        });

        return itemView;
    }

    // ========================================================================
    // -----------------修改用户备注开始--------------------
    // ========================================================================

    private MyDialogFrag editNameDlg;
    /**
     * edt_Name and tempUser are shared by the dialog and the 103 reply handler, which reads both
     * again when the save succeeds.
     */
    private EditText edt_Name;
    private LoginUserBean tempUser;
    /**
     * Only closes coming from the remark EditText are handled. An empty trimmed remark shows a
     * toast and returns false. A non-empty remark is posted as request 103 and true is returned,
     * as it is for any other close.
     */
    MyDialogFrag.DialogCloseListener dlgCloseListener = new MyDialogFrag.DialogCloseListener() {
        @Override
        public boolean onClosed(View mainView) {
            if (mainView != null && mainView == edt_Name) {
                String remarkName = edt_Name.getText().toString().trim();
                if (StringUtil.isEmpty(remarkName)) {
                    ToastUtil.showMessage("请输入备注信息");
                    return false;
                } else {
                    // 保存并修改
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("remarkName", remarkName);
                    // tempUser is set by the alias click just before the dialog is shown, so it
                    // names the row being edited.
                    params.put("userId", tempUser.getUserId());
                    PostData(params,
                            ConfigUrl.getConfigInstance().updateUserRemarkName,
                            103, IEntity.class);
                }
            }
            return true;
        }
    };
}

/*
 * Edits or creates a customer label, that is, its name and the customers it contains. The grid
 * adapter holds real customers followed by two button entries marked by isAgentCreate -100 (opens
 * the customer chooser) and -200 (turns on delete mode, in which tapping a customer removes it).
 * oldList keeps the members loaded from the server, so doCommitAction can compare them with the
 * grid and send only added and removed ids. The save button is enabled through onEditChange and
 * disabled while a save is pending. Request code 101 marks both save and delete, and 102 marks the
 * member load.
 */
package com.syvotix.ibroker.frags;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.TypeReference;
import com.syvotix.cfph.library.HoloBaseFragment;
import com.syvotix.cfph.library.adapter.MyBaseAdapter;
import com.syvotix.cfph.library.model.CustomerBean;
import com.syvotix.cfph.library.model.IEntity;
import com.syvotix.cfph.library.model.IListEntity;
import com.syvotix.cfph.library.model.LabelBean;
import com.syvotix.cfph.library.util.AppUtil;
import com.syvotix.cfph.library.util.JsonUtil;
import com.syvotix.cfph.library.util.StringUtil;
import com.syvotix.cfph.library.util.ToastUtil;
import com.syvotix.cfph.library.view.MyGridView;
import com.syvotix.ibroker.R;
import com.syvotix.ibroker.comm.ConfigUrl;
import com.syvotix.ibroker.comm.LocalCookie;
import com.syvotix.ibroker.model.FiltersBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.holoeverywhere.LayoutInflater;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.label_edit)
public class LabelEditFrag extends HoloBaseFragment<LabelBean> {

    @ViewInject(R.id.cl_txt_name)
    private EditText cl_txt_name;

    @ViewInject(R.id.cl_user_pln)
    private View cl_user_pln;
    @ViewInject(R.id.cl_user_grid)
    private MyGridView cl_user_grid;

    /**
     * Created with the fragment, so LoadView, onEvent and the load reply all fill the same
     * adapter.
     */
    CustomerAdapter adapter = new CustomerAdapter();

    @Override
    protected void Fragment_Load() {
        // Registers the label list page through its class hash code, alongside the title and
        // argument setup.
        noticePageAdd(LabelListFrag.class.hashCode());
        mTitle = getString(R.string.customer_edit);
        if (getArguments().containsKey("_object")) {
            mEntityBean = (LabelBean) getArguments().getSerializable("_object");
            mKeyID = mEntityBean.getLabelId();
        }
        // Members are fetched only for an existing label with a nonzero customer count, and the
        // limit equals that count so that one page holds them all.
        if (mEntityBean != null && mEntityBean.getLabelCustomerNums() > 0) {
            Map<String, Object> params = new HashMap<String, Object>();
            FiltersBean filter = new FiltersBean();
            FiltersBean.RuleBean r = filter.new RuleBean();
            r.field = "labelId";
            r.op = "eq";
            // Filters by this label and the current user; the filter object is sent as a JSON
            // string.
            r.data = mKeyID;
            filter.getRules().add(r);
            r = filter.new RuleBean();
            r.field = "userId";
            r.op = "eq";
            r.data = LocalCookie.getUserID();
            filter.getRules().add(r);
            params.put("offset", 0);
            params.put("limit", mEntityBean.getLabelCustomerNums());
            params.put("filters", JsonUtil.toJSONString(filter));
            PostData(params, ConfigUrl.getConfigInstance().getCustomerList, 102, new TypeReference<IListEntity<CustomerBean>>() {
            }.getType(), 5);
        }
    }

    /**
     * 文本修改
     */
    @Override
    public void onEditChange(CharSequence s, int start, int before, int count) {
        // The save button is enabled only while the trimmed name is not empty. Membership changes
        // call this with dummy arguments just to re-check that rule.
        if (mTitleBar != null) {
            if (cl_txt_name.getText().toString().trim().length() > 0)
                setCanEdit(true);
            else
                setCanEdit(false);
        }
    }

    /**
     * Receives a chosen customer list, loads it into the adapter and then appends the add and
     * delete button entries after it.
     */
    public void onEvent(List<CustomerBean> chooseList) {
        if (adapter != null) {
            adapter.putData(chooseList);
            CustomerBean btn = new CustomerBean();
            btn.setIsAgentCreate(-100);
            adapter.AddData(btn);
            btn = new CustomerBean();
            btn.setIsAgentCreate(-200);
            adapter.AddData(btn);
            onEditChange("", 0, 0, 0);
        }
    }

    /**
     * Members as loaded from the server; doCommitAction treats every id here as removed unless it
     * still appears in the grid.
     */
    List<CustomerBean> oldList;

    @Override
    protected void PostBackExt(IEntity rs, int reqCode) {
        // Only the typed member list from request 102 is handled; an empty result leaves the grid
        // with just the two button entries from LoadView.
        if (reqCode == 102 && rs != null && rs instanceof IListEntity) {
            IListEntity<CustomerBean> lables = (IListEntity<CustomerBean>) rs;
            if (lables != null && lables.getRows() != null && lables.getRows().size() > 0) {
                if (oldList == null)
                    oldList = new ArrayList<>();
                // Added to rather than replaced, so each reply with rows extends the baseline used
                // for the removal list.
                oldList.addAll(lables.getRows());
                adapter.putData(lables.getRows());
                CustomerBean btn = new CustomerBean();
                btn.setIsAgentCreate(-100);
                adapter.AddData(btn);

                btn = new CustomerBean();
                btn.setIsAgentCreate(-200);
                adapter.AddData(btn);

                // Setting the adapter again makes the grid rebind to the refreshed data.
                cl_user_grid.setAdapter(adapter);
            }
        }
    }

    @Event(R.id.cl_btn_del)
    private void delBtnOnClick(View v) {
        // Deletes only the label, by posting status -1 with request code 101; on success PostBack
        // closes the page like a save.
        Confirm("标签中的客户不会被删除,是否删除标签？", new ToastUtil.OnDailogClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("labelId", mEntityBean.getLabelId());
                params.put("labelStatus", -1);
                PostData(params, ConfigUrl.getConfigInstance().saveOrUpdateLabel, 101);
            }
        });
    }

    @Override
    public View LoadView(LayoutInflater inflater, ViewGroup container, int layout) {
        View mView = super.LoadView(inflater, container, layout);
        // The delete button is hidden by default and shown only for editable existing labels.
        aqClient.id(R.id.cl_btn_del).gone();
        if (mEntityBean != null) {
            // For a system label, no text watcher is attached, so the save button enables only
            // when a membership change calls onEditChange.
            if (mEntityBean.getLabelType() == 1) {//系统生成的标签,不能改
                cl_txt_name.setEnabled(false);
            } else {
                aqClient.id(R.id.cl_txt_name).textChanged(this, "onEditChange");
                aqClient.id(R.id.cl_btn_del).visible();
            }
            // For an editable label, this setText runs through the watcher and enables save
            // straight away.
            cl_txt_name.setText(mEntityBean.getLabelName());
        } else {
            aqClient.id(R.id.cl_txt_name).textChanged(this, "onEditChange");
        }
        // Seeds the grid with the two button entries so they show before any members load.
        CustomerBean btn = new CustomerBean();
        btn.setIsAgentCreate(-100);
        adapter.AddData(btn);

        btn = new CustomerBean();
        btn.setIsAgentCreate(-200);
        adapter.AddData(btn);

        cl_user_grid.setAdapter(adapter);

        cl_user_pln.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the panel ends delete mode. When the last entry is not the -200 button
                // (that button removes itself when delete mode starts), all delete marks are
                // cleared and the button is appended again.
                if (adapter != null && adapter.getCount() > 0) {
                    CustomerBean btn = adapter.getItem(adapter.getCount() - 1);
                    if (btn != null && btn.getIsAgentCreate() != -200) {
                        for (CustomerBean b : adapter.getList()) {
                            b.IsDel = false;
                        }
                        btn = new CustomerBean();
                        btn.setIsAgentCreate(-200);
                        adapter.AddData(btn);
                    }
                }
            }
        });
        // Saving starts disabled until a name or membership change re-enables it.
        setCanEdit(false);
        return mView;
    }

    @Override
    public void setTitle() {
        super.setTitle();
        if (mTitleBar != null) {
            mTitleBar.setOKBtnClickListener("保存", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    doCommitAction();
                }
            });
        }
    }

    /**
     * Builds the membership diff and posts it with request code 101.
     */
    private void doCommitAction() {
        AppUtil.hideSoftInput(getActivity());
        String cName = cl_txt_name.getText().toString().trim();
        if (StringUtil.isEmpty(cName)) {
            ToastUtil.showMessage("请输入标签名称！");
            return;
        }
        JSONArray delLst = new JSONArray();
        // Starts the removal list as all old member ids; ids still present in the grid are taken
        // off below.
        if (oldList != null && oldList.size() > 0) {
            for (CustomerBean c : oldList) {
                delLst.add(c.getCustomerId());
            }
        }

        JSONArray addLst = new JSONArray();
        List<CustomerBean> newList = adapter.getList();
        if (newList != null && newList.size() > 0) {
            for (CustomerBean c : newList) {
                String cid = c.getCustomerId();
                // Button entries are created without a customer id, so they are skipped here with
                // any other entry that has no id.
                if (StringUtil.isEmpty(cid))
                    continue;
                // Example: old members A and B, grid B and C: B is struck from the removal list, C
                // goes to the add list, and A remains to be removed.
                if (delLst.contains(cid)) {
                    delLst.remove(cid);
                } else {
                    addLst.add(cid);
                }
            }
        }

        Map<String, Object> params = new HashMap<String, Object>();
        // Each list is sent as a JSON string, and its key is added only when the list is not
        // empty.
        if (addLst.size() > 0) {
            params.put("addCustomerId", addLst.toJSONString());
            addLst.clear();
        }
        if (delLst.size() > 0) {
            params.put("deleteCustomerId", delLst.toJSONString());
            delLst.clear();
        }

        params.put("userId", LocalCookie.getUserID());
        if (mEntityBean != null) { //编辑
            // An edited label's name is sent only for type 2, while a new label always sends its
            // name and no labelId.
            if (mEntityBean.getLabelType() == 2) {//非系统标签
                params.put("labelName", cName);
            }
            params.put("labelId", mEntityBean.getLabelId());//系统生成的标签 只需要保存客户关系
        } else {//新建时加入客户
            params.put("labelName", cName);
        }

        // Disabled until PostBack answers, so a second tap cannot send the same save twice.
        setCanEdit(false);
        PostData(params, ConfigUrl.getConfigInstance().saveOrUpdateLabelExt, 101);
    }

    @Override
    protected void PostBack(LabelBean rtnObj, int reqCode) {
        // After a failure, the name rule is checked again to re-enable saving; after a successful
        // save or delete (both 101), the page closes.
        if (!rtnObj.getState()) {
            onEditChange("", 0, 0, 0);
        } else if (reqCode == 101) {
            onBackPressed();
        }
    }

    /**
     * View holder kept in each grid cell's tag, so recycled cells avoid repeated findViewById
     * calls.
     */
    static class Hodle {
        public ImageView delpic;
        public ImageView pic;
        public TextView tv;
    }


    class CustomerAdapter extends MyBaseAdapter<CustomerBean> {


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Hodle hodle;
            if (convertView == null) {
                hodle = new Hodle();
                convertView = getLayoutInflater().inflate(R.layout.label_grid_item, parent, false);
                hodle.pic = (ImageView) convertView.findViewById(R.id.grid_item_bg);
                hodle.tv = (TextView) convertView.findViewById(R.id.grid_item_name);
                hodle.delpic = (ImageView) convertView.findViewById(R.id.grid_item_del);
                convertView.setTag(hodle);
            } else {
                hodle = (Hodle) convertView.getTag();
            }

            // Reset on every bind, because a recycled cell may still show the badge from its
            // earlier item.
            hodle.delpic.setVisibility(View.GONE);
            final CustomerBean bean = getItem(position);
            int resid = R.drawable.customer_head;
            // Button entries take their own icon. A real customer marked for deletion keeps the
            // head icon and shows the delete badge.
            if (bean.getIsAgentCreate() == -100) {
                resid = R.drawable.add_user;
            } else if (bean.getIsAgentCreate() == -200) {
                resid = R.drawable.del_user;
            } else if (bean.IsDel) {
                hodle.delpic.setVisibility(View.VISIBLE);
            }
            // A customer without a head image uses the icon directly; otherwise the icon serves as
            // the loading placeholder.
            if (bean == null || StringUtil.isEmpty(bean.getHeadImg())) {
                mImageLoader.loadImage(resid, hodle.pic);
            } else {
                mImageLoader.loadImage(bean.getHeadImg(), hodle.pic, resid);
            }
            hodle.tv.setText(bean.getCustomerName());
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bean.getIsAgentCreate() == -100) {
                        Bundle bundle = new Bundle();
                        // Only real customers (with an id) are passed to the chooser as its
                        // preselected list.
                        if (getCount() > 0) {
                            ArrayList<CustomerBean> arrLst = new ArrayList<CustomerBean>();
                            for (CustomerBean c : getList()) {
                                if (!StringUtil.isEmpty(c.getCustomerId())) {
                                    arrLst.add(c);
                                }
                            }
                            bundle.putSerializable("chooseList", arrLst);
                        }
                        showFragment(CustomerChooseListFrag.class, bundle);
                    } else if (bean.getIsAgentCreate() == -200) {
                        // Entering delete mode marks every entry and removes the -200 button
                        // itself; the panel click in LoadView restores it.
                        for (CustomerBean b : getList()) {
                            b.IsDel = true;
                        }
                        Remove(bean);
                    } else {
                        // In delete mode, the tap removes the customer from the grid only; the
                        // server sees the change on the next save, and onEditChange re-checks
                        // whether saving is allowed.
                        if (bean.IsDel) {//删除客户关系
                            onEditChange("", 0, 0, 0);
                            Remove(bean);
                        } else {
                            Bundle bundle = new Bundle();//跳转到客户详情
                            bundle.putString("_id", bean.getCustomerId());
                            showWaitingFragment(CustomerDetailFrag.class, bundle);
                        }
                    }
                }
            });

            return convertView;
        }
    }

}

/*
 * Lists the logged-in user's active customer labels, grouped under header rows by label type, each
 * label with its customer count. Fragment_Load sets the request URL, the item layout and a JSON
 * filter before the base list class loads data. transform then rewrites each returned page so a
 * header row comes before each run of one label type. BindItemView draws header rows and label
 * rows differently from the same item layout. Tapping a label, or the title bar's new button,
 * opens LabelEditFrag.
 */
package com.syvotix.ibroker.frags;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.syvotix.cfph.library.ListViewBaseFragment;
import com.syvotix.cfph.library.model.IListEntity;
import com.syvotix.cfph.library.model.LabelBean;
import com.syvotix.cfph.library.util.JsonUtil;
import com.syvotix.ibroker.R;
import com.syvotix.ibroker.comm.ConfigUrl;
import com.syvotix.ibroker.comm.LocalCookie;
import com.syvotix.ibroker.model.FiltersBean;

import java.util.ArrayList;

import org.holoeverywhere.LayoutInflater;

public class LabelListFrag extends ListViewBaseFragment<IListEntity<LabelBean>, LabelBean> {

    /**
     * Holds the type of the last row transform saw. It carries over between pages, so a run that
     * continues onto the next page gets no second header, and it is reset to 0 when page 1 loads.
     */
    int lblType = 0;
    @Override
    protected void Fragment_Load() {
        mApiUrl = ConfigUrl.getConfigInstance().getCustomerLabelList;
        mTitle = getString(R.string.label_all);
        mLayout_View_item = R.layout.label_list_item;

        // The two rules keep only rows whose labelStatus equals "1" and whose userId equals the
        // logged-in user's ID. The filter is sent as a JSON string in the "filters" parameter.
        FiltersBean filter = new FiltersBean();
        FiltersBean.RuleBean r = filter.new RuleBean();
        r.field = "labelStatus";
        r.op = "eq";
        r.data = "1";
        filter.getRules().add(r);

        FiltersBean.RuleBean r1 = filter.new RuleBean();
        r1.field = "userId";
        r1.op = "eq";
        r1.data = LocalCookie.getUserID();
        filter.getRules().add(r1);

        mParams.put("filters", JsonUtil.toJSONString(filter));
        mParams.put("getCustomerNums", 1);
        // Sets the page size to the largest int, so the request asks for every label at once.
        mPageSize = Integer.MAX_VALUE;
    }

    @Override
    public void setTitle(){
        super.setTitle();
        if(mTitleBar != null){
            // Opens an empty LabelEditFrag, without the "_object" argument that a row tap passes.
            mTitleBar.setOKBtnClickListener("新建", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFragment(LabelEditFrag.class);
                }
            });
        }
    }

    @Override
    public View LoadView(LayoutInflater inflater, ViewGroup container,
                         int layout) {
        View v = super.LoadView(inflater, container, layout);
        mListView.getRefreshableView().setDividerHeight(0);
        // Enables the title bar's OK button, which setTitle wired to the new-label action.
        mTitleBar.getBtn_Ok().setEnabled(true);
        return v;
    }

    @Override
    public void transform(IListEntity<LabelBean> listBean) {
        super.transform(listBean);
        if(listBean != null){
            if(mPageIndex == 1){
                lblType = 0;
            }

            ArrayList<LabelBean> list = listBean.getRows();
            if(list != null && list.size() > 0 ){
                // Insert a group header item whenever the label type changes
                ArrayList<LabelBean>  mylist = new ArrayList<>();
                // Trace for rows of types 1, 1, 2 on page 1: the list becomes a system-label
                // header, the two type-1 labels, a custom-label header, then the type-2 label. A
                // first row of type 0 gets no header because lblType starts at 0. Any type other
                // than 1 is headed as custom labels.
                for (LabelBean bean : list) {
                    if(lblType != bean.getLabelType()){
                        lblType = bean.getLabelType();
                        LabelBean headbean = new LabelBean();
                        if(lblType == 1){
                            headbean.setLabelName("系统标签");
                        }
                        else{
                            headbean.setLabelName("自定义标签");
                        }
                        // The value -100 marks this bean as a header row; BindItemView checks for
                        // it.
                        headbean.setLabelType(-100);
                        mylist.add(headbean);
                    }
                    mylist.add(bean);
                }
                // Rows are replaced inside the same list object, so listBean's rows now include
                // the headers.
                list.clear();
                list.addAll(mylist);
            }
        }
    }

    @Override
    public View BindItemView(int position, View itemView, ViewGroup parent) {

        final LabelBean bean = mEntityBean;
        // Both branches set the visibility of both the panel and the header text, so a row's look
        // never depends on how the view was last bound. Header rows also get a null click
        // listener, so tapping them does nothing.
        if( bean.getLabelType() == -100){
            aqClient.id(R.id.cl_pln).gone();
            aqClient.id(R.id.cl_txt_head).text(bean.getLabelName()).visible();
            aqClient.id(itemView).clicked(null);
        }
        else{
            aqClient.id(R.id.cl_pln).visible();
            aqClient.id(R.id.cl_txt_head).gone();
            aqClient.id(R.id.cl_txt_name).text(bean.getLabelName());
            // Shows the count in parentheses; for example, 5 customers is shown as "(5)".
            aqClient.id(R.id.cl_txt_num).text("(" + bean.getLabelCustomerNums() + ")");

            aqClient.id(itemView).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // Passes the row's LabelBean under "_object" so LabelEditFrag opens on that
                    // label.
                    bundle.putSerializable("_object", bean);
                    showFragment(LabelEditFrag.class, bundle);
                }
            });
        }
        return itemView;
    }
}

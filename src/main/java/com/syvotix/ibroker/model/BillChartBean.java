/*
 * Groups one statistics summary with three lists of curve points: six-month sales, six-month
 * earnings and thirty-day sales.
 */
package com.syvotix.ibroker.model;

import com.syvotix.cfph.library.model.IEntity;

import java.util.List;

public class BillChartBean extends IEntity {

    private BillStatisticBean statistic;

    public BillStatisticBean getStatistic() {
        return statistic;
    }

    public void setStatistics(BillStatisticBean statistic) {
        this.statistic = statistic;
    }

    private List<CurveBean> curveSell6Month;

    /**
     * Each list holds CurveBean points and stays null until set; nothing here checks its length
     * against six months or thirty days.
     */
    public List<CurveBean> getCurveSell6Month() {
        return curveSell6Month;
    }

    public void setCurveSell6Month(List<CurveBean> curveSell6Month) {
        this.curveSell6Month = curveSell6Month;
    }

    private List<CurveBean> curveEarn6Month;

    public List<CurveBean> getCurveEarn6Month() {
        return curveEarn6Month;
    }

    public void setCurveEarn6Month(List<CurveBean> curveEarn6Month) {
        this.curveEarn6Month = curveEarn6Month;
    }

    private List<CurveBean> curveSell30Day;

    public List<CurveBean> getCurveSell30Day() {
        return curveSell30Day;
    }

    public void setCurveSell30Day(List<CurveBean> curveSell30Day) {
        this.curveSell30Day = curveSell30Day;
    }
}

/*
 * Public double fields hold withdrawal limits and an advance amount, with no accessors or checks.
 */
package com.syvotix.ibroker.model;

import com.syvotix.cfph.library.model.IEntity;

public class UserMoneyBean extends IEntity {
    public double maxLimitMoney; //最大提现额度
    public double minLimitMoney; //最小提现额度
    public double advanceNowMoney; //提前预支多的金额
}

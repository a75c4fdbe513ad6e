package com.syvotix.ibroker.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Query filter sent to the list endpoints as the "filters" parameter. Serialised with fastjson it
 * gives {"rules":[{"data":..,"field":..,"op":..}]}; the server joins the rules.
 */
public class FiltersBean {
    private List<RuleBean> rules = new ArrayList<RuleBean>();

    /**
     * The live list; callers add their rules to it.
     */
    public List<RuleBean> getRules() {
        return rules;
    }

    /**
     * One condition: field, operator ("eq" equals, "cn" contains) and the value as text. An inner
     * class, so it is created through a filter: filter.new RuleBean().
     */
    public class RuleBean {
        public String field;
        public String op;
        public String data;
    }
}

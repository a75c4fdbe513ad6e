/*
 * Carries a changed entity plus one or more integer target codes. Target mirrors the first code,
 * or stays -1 when none are given.
 */
package com.syvotix.cfph.library.events;

import com.syvotix.cfph.library.model.IEntity;

import java.util.ArrayList;

public class DataChangeEvent<T extends IEntity> {
    public int Target = -1;
    public ArrayList<Integer> Targets = new ArrayList<>();
    public T Result;

    public DataChangeEvent(int target, T bean) {
        this(bean, target);

    }

    public DataChangeEvent(T bean, int... _targets) {
        for (int i : _targets) {
            Targets.add(i);
        }
        if (_targets.length > 0) {
            Target = _targets[0];
        }
        Result = bean;
    }

    /**
     * Keeps the caller's list itself as Targets. A null or empty list leaves the default empty
     * list and Target at -1.
     */
    public DataChangeEvent(T bean, ArrayList<Integer> _targets) {
        if (_targets != null && _targets.size() > 0) {
            this.Targets = _targets;
            Target = Targets.get(0);
        }
        Result = bean;

    }
}

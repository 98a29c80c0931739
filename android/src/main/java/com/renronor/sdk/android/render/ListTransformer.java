/*
 * Splits a list into consecutive groups. transform walks the items in order and asks
 * shouldStartNewGroup about each one. When the answer is true, it closes the current group with
 * finishGroup and opens a new one with newGroup, then adds the item with addToGroup. Subclasses
 * supply the four hooks and the group type.
 */
package com.renronor.sdk.android.render;

import java.util.LinkedList;
import java.util.List;

public abstract class ListTransformer<I, O> {
    private List<I> input = new LinkedList<I>();
    private List<O> output = new LinkedList<O>();

    /**
     * The returned list is a single instance that the next call clears, so callers must copy it to
     * keep it. Empty input returns it empty with no hook called. If the first item already starts
     * a group, the result begins with an empty group. Example: splitting before b and c in [a, b,
     * c] yields [a], [b], [c].
     */
    public final List<O> transform(List<I> input) {
        this.input = input;
        this.output.clear();
        if (this.input.isEmpty()) { // 如果输入的单元为空
            return this.output;
        }

        O group = this.newGroup(); // 新建分组
        this.output.add(group); // 将当前分组加入结果列表

        for(I value: this.input) { // 遍历输入单元
            if (this.shouldStartNewGroup(value)) { // 当前元素是否满足 添加到新的分组
                this.finishGroup(group); // 结束当前分组
                group = this.newGroup(); // 新建分组
                this.output.add(group); // 将当前分组加入结果列表
            }
            this.addToGroup(value, group); // 将当前元素加入当前分组
        }
        this.finishGroup(group); // 结束当前列表
        return this.output;
    }
    protected abstract boolean shouldStartNewGroup(I input);

    protected abstract O newGroup();

    protected abstract void addToGroup(I input, O current);

    protected abstract void finishGroup(O current);
}

/*
 * A one-method callback, refrehTaskList, that implementers use to refresh a task list.
 */
package pl.wm.luxdom.modules.tasking;

public interface TaskPushInterface {
    void refrehTaskList();
}

/*
 * Read-only pair of a permission name and an int task id, both set at construction.
 */
package com.milelio.common.permission;

public class PermissionTask {
    private String permission;
    private int taskId;

    public PermissionTask(String permission, int taskId) {
        this.permission = permission;
        this.taskId = taskId;
    }

    public String getPermission() {
        return permission;
    }

    public int getTaskId() {
        return taskId;
    }
}

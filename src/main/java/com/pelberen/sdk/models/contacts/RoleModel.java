/*
 * Holds a role's name and color together with two flags, one for online users and one for map
 * online users. Name and color are fixed when the object is built, while both flags can be updated
 * afterwards through their setters.
 */
package com.pelberen.sdk.models.contacts;

@SuppressWarnings("deprecation")
public class RoleModel {

    private String roleName;
    private String roleColor;
    private boolean haveMapOnlineUsers;
    private boolean haveOnlineUsers;

    /**
     * The constructor takes haveOnlineUsers before haveMapOnlineUsers, the reverse of the field
     * order, so argument order matters at call sites.
     */
    public RoleModel(String roleName, String roleColor, boolean haveOnlineUsers, boolean haveMapOnlineUsers) {
        this.roleName = roleName;
        this.roleColor = roleColor;
        this.haveOnlineUsers = haveOnlineUsers;
        this.haveMapOnlineUsers = haveMapOnlineUsers;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleColor() {
        return roleColor;
    }

    public boolean isHaveMapOnlineUsers() {
        return haveMapOnlineUsers;
    }

    public boolean isHaveOnlineUsers() {
        return haveOnlineUsers;
    }

    public void setHaveMapOnlineUsers(boolean haveMapOnlineUsers) {
        this.haveMapOnlineUsers = haveMapOnlineUsers;
    }

    public void setHaveOnlineUsers(boolean haveOnlineUsers) {
        this.haveOnlineUsers = haveOnlineUsers;
    }
}

/*
 * Defines permission node names as string constants and nothing else. There are nineteen command
 * nodes, four further nodes under vanishx., and six under the shorter vanish. prefix. Having no
 * state and no methods, the class is only read for its constants.
 */
package me.ug88.vanishX.utils;

public class VanishPermissions {

    /**
     * Command nodes follow the pattern vanishx.command. plus a name, except COMMAND_MODE_SWITCH
     * below.
     */
    public static final String COMMAND_VANISH = "vanishx.command.vanish";
    public static final String COMMAND_TOGGLE = "vanishx.command.toggle";
    public static final String COMMAND_STAFF = "vanishx.command.staff";
    public static final String COMMAND_GLOBAL = "vanishx.command.global";
    public static final String COMMAND_RELOAD = "vanishx.command.reload";
    public static final String COMMAND_SETTING = "vanishx.command.setting";
    public static final String COMMAND_CHAT = "vanishx.command.chat";
    public static final String COMMAND_CHECK = "vanishx.command.check";
    public static final String COMMAND_LIST = "vanishx.command.list";
    public static final String COMMAND_PERMISSIONS = "vanishx.command.permissions";
    /**
     * Unlike its neighbours, this node sits under vanishx.mode rather than vanishx.command, even
     * though it is named as a command constant.
     */
    public static final String COMMAND_MODE_SWITCH = "vanishx.mode.switch";
    public static final String COMMAND_FREEZE = "vanishx.command.freeze";
    public static final String COMMAND_FOLLOW = "vanishx.command.follow";
    public static final String COMMAND_INSPECT = "vanishx.command.inspect";
    public static final String COMMAND_RTP = "vanishx.command.rtp";
    public static final String COMMAND_TP = "vanishx.command.tp";
    public static final String COMMAND_FAKELEAVE = "vanishx.command.fakeleave";
    public static final String COMMAND_FAKEJOIN = "vanishx.command.fakejoin";
    public static final String COMMAND_OTHERS = "vanishx.command.others";

    /**
     * These four are outside the command group: one directly under vanishx., two under
     * vanishx.bypass., and one admin node.
     */
    public static final String SEE_VANISHED = "vanishx.see";
    public static final String BYPASS_BLOCKS = "vanishx.bypass.blocks";
    public static final String BYPASS_PICKUP = "vanishx.bypass.pickup";
    public static final String ADMINISTRATOR = "vanishx.admin";

    /**
     * These use the vanish. prefix instead of vanishx., so none of them is equal as a string to
     * any constant above.
     */
    public static final String LEGACY_USE = "vanish.use";
    public static final String LEGACY_STAFF = "vanish.staff";
    public static final String LEGACY_ADMIN = "vanish.admin";
    public static final String LEGACY_SEE = "vanish.see";
    public static final String LEGACY_OTHERS = "vanish.others";
    public static final String LEGACY_GLOBAL = "vanish.global";

}

/*
 * Static name tables for display: TCP command names and access mode names, each looked up by array
 * position, so moving an entry changes the name that every later index maps to.
 */
package app.ui;

/**
 * Declared abstract and holding only static members, so it is used without creating an instance.
 */
public abstract class Constants {

    public static final String[]tcpCommandNames={
            "TCP_CMD_NONE",
            "TCP_CMD_ACK",
            "TCP_CMD_NAK",
            "TCP_CMD_ERROR",
            "TCP_CMD_PING",
            "TCP_CMD_LOGIN_ADMIN",
            "TCP_CMD_LOGIN_CLIENT",
            "TCP_CMD_LOGOUT",
            "TCP_CMD_NET_CFG",
            "TCP_CMD_ADMIN_PASS",
            "TCP_CMD_CLIENT_CFG",
            "TCP_CMD_DRIVER_LABEL",
            "TCP_CMD_DRIVER_DESCRIPTION",
            "TCP_CMD_ZONE_LABEL",
            "TCP_CMD_SCENE_LABEL",
            "TCP_CMD_PROGRAM_LABEL",
            "TCP_CMD_INPUT_LABEL ",
            "TCP_CMD_DEVICE_LABEL ",
            "TCP_CMD_SCENE_CHANNELS ",
            "TCP_CMD_PROGRAM_CHANNELS ",
            "TCP_CMD_SCENE_TIMES ",
            "TCP_CMD_PROGRAM_tIMES ",
            "TCP_CMD_SCENE_INFO ",
            "TCP_CMD_PROGRAM_INFO ",
            "TCP_CMD_PWM_CFG ",
            "TCP_CMD_ZONE_CFG ",
            "TCP_CMD_INPUT_CFG ",
            "TCP_CMD_ACTION_CFG ",
            "TCP_CMD_LIST_CFG ",
            "TCP_CMD_MASTER "
    };

 /**
  * Three entries, at indexes 0 to 2.
  */
 public static final String[]accessModes={"NONE","WRITE","READ"};

}

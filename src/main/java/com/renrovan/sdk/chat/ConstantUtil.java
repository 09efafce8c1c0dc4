/*
 * Global mutable settings that the chat service reads when it builds its socket URL and
 * Authorization header, plus fixed XML protocol strings in the Jabber client namespace. Defaults
 * are empty or zero, so callers must assign the server, port, ids, password and activity before
 * connecting.
 */
package com.renrovan.sdk.chat;

import android.app.Activity;

import java.util.UUID;

public class ConstantUtil {

    public static String sServerUrl = "";
    public static int sServerPort = 0;
    public static String sClientId = "";
    public static Activity sActivity;

    public static String sUserID = "";
    public static String sUserName = "";
    public static String sPassword = "";
    public static String sRoomIdKey = "TgsNewChatRoomId";
    public static String sPlainMessageKey = "TgsNewChatPlainMessage";

    /**
     * Chooses the JSON client builder when true, and the three-step handshake builder when false.
     */
    public static boolean isEnableJson = false;

    public static String sHandshakeOneProtocol = "<stream:stream to='xxxxxxx' xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' version='1.0'>";
    /**
     * Static fields are initialized in text order, so this embeds sPlainMessageKey's value at
     * class load; later changes to that key do not reach this string.
     */
    public static String sHandshakeTwoProtocol = " <auth mechanism=\"PLAIN\" xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\">" + ConstantUtil.sPlainMessageKey + "</auth>";
    public static String sHandshakeThreeProtocol = "<stream:stream to='xxxxxxx' xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' version='1.0'>";
    /**
     * The random id is generated once when the class loads, so every use of this string in the
     * process carries the same id.
     */
    public static String sLoginBindProtocol = "<iq id=\"" + UUID.randomUUID().toString() + "\" type=\"set\" xmlns=\"jabber:client\"><bind xmlns=\"urn:ietf:params:xml:ns:xmpp-bind\"><resource>MatriX</resource></bind></iq>";
    public static String sLoginSessionProtocol = "<iq id=\"" + UUID.randomUUID().toString() + "\" type=\"set\" xmlns=\"jabber:client\">\n" +
            "    <session xmlns=\"urn:ietf:params:xml:ns:xmpp-session\"></session>\n" +
            "</iq>";
    public static String sLoginRosterProtocol = "<iq id=\"" + UUID.randomUUID().toString() + "\" type=\"get\" xmlns=\"jabber:client\">\n" +
            "    <query xmlns=\"jabber:iq:roster\"></query>\n" +
            "</iq>";
}

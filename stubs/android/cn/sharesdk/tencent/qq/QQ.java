/*
 * Stand-in for ShareSDK's QQ platform cn.sharesdk.tencent.qq.QQ, written for this project: only its
 * name is used, to hide it from the share list.
 */
package cn.sharesdk.tencent.qq;

public class QQ {

    public static final String NAME = "QQ";
}

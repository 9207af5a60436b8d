// Stand-in for the Easemob chat SDK (no registry serves it): the common type of the message bodies.
package com.easemob.chat;

/** 消息体的公共父类：文本、图片、语音 */
public abstract class MessageBody {
}

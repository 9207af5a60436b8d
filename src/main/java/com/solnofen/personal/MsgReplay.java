/*
 * Plain data row that fastjson fills from server JSON; the first group of fields describes a
 * dynamic post, and the group after the blank line describes a reply or like notification.
 */
package com.solnofen.personal;

import com.solnofen.entity.Image;
import com.solnofen.entity.User;

import java.util.List;

public class MsgReplay {
    public int id;
    public User owner;
    public List<com.solnofen.entity.Image> images;
    public String title;
    public String briefContent;
    public long time;
    public String likeCount;//点赞数
    public String replyCount;//评论数
    public boolean liked;//是否点赞

    public String content;
    public String source;
    public int mainpostId;
    public byte  type;//1.赞了我的评论 2.赞了我的帖子  3.回复我的帖子 4.回复我的评论
    public String description;
    public String sourceUser;
}

package com.solnofen.entity;

/** 知识库（ZhiShiKu）的分段；没有代码读取它的成员 */
public class NewsClassify {
}

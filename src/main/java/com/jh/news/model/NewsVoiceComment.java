package com.jh.news.model;

/**
 * 新闻点评DTO
 * 
 */
public class NewsVoiceComment extends ReturnCommentDTO{

}

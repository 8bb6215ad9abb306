/*
 * Holds one question-feedback record: IDs, content, user name, two time values kept as strings, an
 * is_user int, a content type and a page size. It can also carry a list of further QuestionMessage
 * objects, each of which may carry its own list.
 */
package com.PelbeVan.print.bean;

import java.util.List;

/**
 * 问题反馈消息
 */
public class QuestionMessage {
    private String question_id;//问题 ID
    private String question_content;//问题内容
    private String user_name;//用户名
    private String question_user_id;//用户 ID
    /**
     * An int flag with no named values here; it reads 0 until set.
     */
    private int is_user;
    /**
     * Kept as a plain string; no format is parsed or checked.
     */
    private String last_time;
    private String created_date;//创建日期
    /**
     * content_type starts at 2 and pageSize at 100, so a new object carries these values unless
     * the setters change them.
     */
    private int content_type=2;
    private int pageSize=100;//获取条数
    /**
     * Stays null until setQuestionContentList; the setter stores the caller's list itself, so
     * later changes to that list show through the getter.
     */
    private List<QuestionMessage> questionContentList;

    public String getQuestion_id() {
        return question_id;
    }

    public void setQuestion_id(String question_id) {
        this.question_id = question_id;
    }

    public String getQuestion_content() {
        return question_content;
    }

    public void setQuestion_content(String question_content) {
        this.question_content = question_content;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getQuestion_user_id() {
        return question_user_id;
    }

    public void setQuestion_user_id(String question_user_id) {
        this.question_user_id = question_user_id;
    }

    public int getIs_user() {
        return is_user;
    }

    public void setIs_user(int is_user) {
        this.is_user = is_user;
    }

    public String getLast_time() {
        return last_time;
    }

    public void setLast_time(String last_time) {
        this.last_time = last_time;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public List<QuestionMessage> getQuestionContentList() {
        return questionContentList;
    }

    public void setQuestionContentList(List<QuestionMessage> questionContentList) {
        this.questionContentList = questionContentList;
    }

    public String getCreated_date() {
        return created_date;
    }

    public void setCreated_date(String created_date) {
        this.created_date = created_date;
    }

    public int getContent_type() {
        return content_type;
    }

    public void setContent_type(int content_type) {
        this.content_type = content_type;
    }

    /**
     * Prints every field, including the nested list through each element's own toString, so nested
     * messages print inside their parent.
     */
    @Override
    public String toString() {
        return "QuestionMessage{" +
                "question_id='" + question_id + '\'' +
                ", question_content='" + question_content + '\'' +
                ", user_name='" + user_name + '\'' +
                ", question_user_id='" + question_user_id + '\'' +
                ", is_user=" + is_user +
                ", last_time='" + last_time + '\'' +
                ", created_date='" + created_date + '\'' +
                ", content_type=" + content_type +
                ", pageSize=" + pageSize +
                ", questionContentList=" + questionContentList +
                '}';
    }
}

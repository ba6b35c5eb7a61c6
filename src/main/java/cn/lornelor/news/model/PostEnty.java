/*
 * Holds a post's id and reply count, built by getPostEnty from a JSON array of strings. It is
 * Serializable, which lets PostManager save it through APPContext.
 */
package cn.lornelor.news.model;

import cn.lornelor.news.common.StringUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

/**
 * 跟帖实体，由json直接转换
 */
public class PostEnty implements Serializable {
    private static final long serialVersionUID = 1L;
    private long id;
    private long number;

    /**
     * Used only by getPostEnty, which fills the fields through the setters afterwards.
     */
    private PostEnty() {

    }

    public PostEnty(long id, long number) {
        this.id = id;
        this.number = number;

    }

    public static PostEnty getPostEnty(String json) {
        PostEnty p = null;
        // Input with no '[' returns null without any parsing attempt, and PostManager's handler
        // checks for that null.
        if (!json.contains("[")) {
            //判断是否json
            return p;
        } else {
            p = new PostEnty();
            Type listType = new TypeToken<List<String>>() {
            }.getType();
            Gson gson = new Gson();
            // Reads index 0 as the id and index 1 as the count, so the array needs at least two
            // elements; ["123","45"] gives id 123 and number 45.
            List<String> postsList = gson.fromJson(json, listType);
            p.setId(StringUtils.toLong(postsList.get(0)));
            p.setNumber(StringUtils.toLong(postsList.get(1)));
            return p;
        }
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getNumber() {
        return number;
    }

    public void setNumber(long number) {
        this.number = number;
    }

}

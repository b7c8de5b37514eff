/*
 * Serializable holder shaped for Gson for a book with AR content. The root holds one Tbook, which
 * pairs the book's BookInfo with an ordered list of BookPageInfo pages; each page carries its
 * media fields and a list of ARIds. The nested classes are static, so each can be created without
 * an instance of the root.
 */
package com.ralneza.jojo.resource.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class ARTbook implements Serializable {

    /**
     * Fixed at 1 so that serialized copies stay readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    @Expose
    private Tbook Tbook;

    public Tbook getTbook() {
        return Tbook;
    }

    public void setTbook(Tbook tbook) {
        Tbook = tbook;
    }

    public static class Tbook implements Serializable {

        private static final long serialVersionUID = 1L;

        @Expose
        private BookInfo BookInfo;

        /**
         * Pages keep their JSON order. The list is null when the key is absent, and getPages
         * returns it without copying.
         */
        @Expose
        private List<BookPageInfo> Pages;

        public List<BookPageInfo> getPages() {
            return Pages;
        }

        public void setPages(List<BookPageInfo> pages) {
            Pages = pages;
        }

        public BookInfo getBookInfo() {
            return BookInfo;
        }

        public void setBookInfo(BookInfo bookInfo) {
            BookInfo = bookInfo;
        }
    }

    public static class BookInfo implements Serializable {
        private static final long serialVersionUID = 1L;

        @Expose
        private String BookId;                      //图书ID

        @Expose
        private String BookName;                      //图书名称

        @Expose
        private String BookAbstract;                      //图书说明

        @Expose
        private String BookCover;                      //图像


        public String getBookId() {
            return BookId;
        }

        public void setBookId(String bookId) {
            BookId = bookId;
        }

        public String getBookName() {
            return BookName;
        }

        public void setBookName(String bookName) {
            BookName = bookName;
        }
        public String getBookAbstract() {
            return BookAbstract;
        }

        public void setBookAbstract(String bookAbstract) {
            BookAbstract = bookAbstract;
        }
        public String getBookCover() {
            return BookCover;
        }

        public void setBookCover(String bookCover) {
            BookCover = bookCover;
        }
    }

    public static class BookPageInfo implements Serializable {
        private static final long serialVersionUID = 1L;

        @Expose
        private String Id;                      //id

        @Expose
        private String Name;                    //名称

        @Expose
        private String Image;                   //图片

        @Expose
        private String Sound;                   //声音

        @Expose
        private String Text;                    //文字

        @Expose
        private String Description;                    //描述

        /**
         * Each entry wraps a single ARId string instead of holding the string directly, matching a
         * JSON array of objects.
         */
        @Expose
        private List<ARIds> ARIds;

        public String getId() {
            return Id;
        }

        public void setId(String id) {
            Id = id;
        }

        public String getName() {
            return Name;
        }

        public void setName(String name) {
            Name = name;
        }

        public String getImage() {
            return Image;
        }

        public void setImage(String image) {
            Image = image;
        }

        public String getSound() {
            return Sound;
        }

        public void setSound(String sound) {
            Sound = sound;
        }

        public String getText() {
            return Text;
        }

        public void setText(String text) {
            Text = text;
        }

        public String getDescription() {
            return Description;
        }

        public void setDescription(String description) {
            Description = description;
        }
        public List<ARIds> getARIds() {
            return ARIds;
        }

        public void setARIds(List<ARIds> aRIds) {
            ARIds = aRIds;
        }
    }

    public static class ARIds implements Serializable {
        private static final long serialVersionUID = 1L;

        @Expose
        private String ARId;                    //AR编号

        public String getARId() {
            return ARId;
        }

        public void setARId(String aRId) {
            ARId = aRId;
        }
    }

}

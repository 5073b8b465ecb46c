/*
 * Groups constants in nested classes: one action string for page-change messages and two integer
 * index values.
 */
package com.jh.news;

public class AppConstants
{
    
    public class MyAction
    {
        public static final String PAGE_CHANGE_MSG = "com.jh.news.pagechange.action";
    }
    
    public class Index
    {
        public static final int TOTALVIEW = 5;
        
        public static final int FIRSTVIEW = 6;
    }
}

package cn.zaldarix.app.bean;

public class UserDetailBean {
    /** A card picture's status text by its number: 0 and 1 are fine, 2 and 3 need a new upload. */
    public static final String[] PIC_STATUS = {"审核中", "已通过", "未通过,请重新上传", "已驳回,请重新上传"};
}

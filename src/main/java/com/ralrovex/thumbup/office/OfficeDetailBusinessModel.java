/*
 * Models a nested record in three levels: an outer state and code string, a content section with
 * one user record, a list of integer counts and a list of business entries. Every class is a
 * mutable bean that has one setter and one getter per field and no other logic, so each value is
 * whatever the last setter call stored. Unset object fields read as null and unset numeric fields
 * read as 0. OfficeDetailBusinessAdapte shows the business entries and reads only title and
 * countnum from each.
 */
package com.ralrovex.thumbup.office;

import java.util.List;

/**
 * Description: 机关事务指导详情实体类
 */
public class OfficeDetailBusinessModel {

    /**
     * content stays null until setContent is called, so callers that chain
     * getContent().getBusiness() must check it first.
     */
    private ContentEntity content;
    /**
     * state and code are kept as raw strings; nothing in this class compares, trims or validates
     * them.
     */
    private String state;
    private String code;

    public void setContent(ContentEntity content) {
        this.content = content;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public ContentEntity getContent() {
        return content;
    }

    public String getState() {
        return state;
    }

    public String getCode() {
        return code;
    }

    /**
     * Groups one user, a list of counts and a list of business entries. The three fields are set
     * independently, and any of them may be null if its setter was never called.
     */
    public static class ContentEntity {

        private UserEntity user;
        /**
         * count holds boxed Integers, so an element may be null, and unboxing a null element into
         * an int throws NullPointerException.
         */
        private List<Integer> count;
        /**
         * setBusiness stores the list reference as given and does not copy it, so later changes to
         * the caller's list show through getBusiness.
         */
        private List<BusinessEntity> business;

        public void setUser(UserEntity user) {
            this.user = user;
        }

        public void setCount(List<Integer> count) {
            this.count = count;
        }

        public void setBusiness(List<BusinessEntity> business) {
            this.business = business;
        }

        public UserEntity getUser() {
            return user;
        }

        public List<Integer> getCount() {
            return count;
        }

        /**
         * Returns the stored list itself. Adding or removing through it changes this object, and
         * an adapter built on the same list sees the change once it is notified.
         */
        public List<BusinessEntity> getBusiness() {
            return business;
        }

        /**
         * A flat record of strings and numbers with no behavior of its own. Each field is read and
         * written only through its paired getter and setter.
         */
        public static class UserEntity {

            private String id;
            /**
             * markcode, sex, star, lastlogon, level and vip are ints, so an unset value reads as 0
             * and cannot be told apart from a stored 0.
             */
            private int markcode;
            private String ucode;
            private int sex;
            private String mobile;
            private String qq;
            private String email;
            private String avatar;
            private String image;
            private String utype;
            private String btype;
            private int star;
            private String status;
            private String devicetoken;
            private String invitecode;
            private String slogan;
            /**
             * registeredon is a long, unlike the int lastlogon, so it can hold values past the int
             * limit of 2147483647 without overflow.
             */
            private long registeredon;
            private int lastlogon;
            private String clientid;
            /**
             * longitude and latitude are strings; any numeric use needs parsing first, and
             * Double.parseDouble throws NumberFormatException on null-free non-numeric text and
             * NullPointerException on null.
             */
            private String longitude;
            private String latitude;
            private String appversion;
            private String district;
            private String city;
            private String province;
            /**
             * isteacher is a String, not a boolean, so any test of it has to compare text, and a
             * null value must be handled before calling equals on it.
             */
            private String isteacher;
            private String birthday;// 生日
            private String constellation;// 星座
            private int level;// 等级
            private String idcard;// 身份证
            private String nickname;// 昵称
            private String realname;
            private String password;// 密码
            private int vip;// vip 会员

            private String officePhone;// 部门电话
            private String officeAddress;// 部门地址
            private String wechat;// 微信号
            private String sinaweibo;// 微博

            /**
             * This state is separate from the outer model's state field; setting one never changes
             * the other.
             */
            private String state;

            private String responsibility;// 职责


            /**
             * Each setter below only assigns its argument; it accepts null and does no trimming,
             * range checking or conversion.
             */
            public void setAppversion(String appversion) {
                this.appversion = appversion;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }

            public void setBirthday(String birthday) {
                this.birthday = birthday;
            }

            public void setBtype(String btype) {
                this.btype = btype;
            }

            public void setCity(String city) {
                this.city = city;
            }

            public void setClientid(String clientid) {
                this.clientid = clientid;
            }

            public void setConstellation(String constellation) {
                this.constellation = constellation;
            }

            public void setDevicetoken(String devicetoken) {
                this.devicetoken = devicetoken;
            }

            public void setDistrict(String district) {
                this.district = district;
            }

            public void setEmail(String email) {
                this.email = email;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setIdcard(String idcard) {
                this.idcard = idcard;
            }

            public void setImage(String image) {
                this.image = image;
            }

            public void setInvitecode(String invitecode) {
                this.invitecode = invitecode;
            }

            public void setIsteacher(String isteacher) {
                this.isteacher = isteacher;
            }

            public void setLastlogon(int lastlogon) {
                this.lastlogon = lastlogon;
            }

            public void setLatitude(String latitude) {
                this.latitude = latitude;
            }

            public void setLevel(int level) {
                this.level = level;
            }

            public void setLongitude(String longitude) {
                this.longitude = longitude;
            }

            public void setMarkcode(int markcode) {
                this.markcode = markcode;
            }

            public void setMobile(String mobile) {
                this.mobile = mobile;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            public void setOfficeAddress(String officeAddress) {
                this.officeAddress = officeAddress;
            }

            public void setOfficePhone(String officePhone) {
                this.officePhone = officePhone;
            }

            public void setPassword(String password) {
                this.password = password;
            }

            public void setProvince(String province) {
                this.province = province;
            }

            public void setQq(String qq) {
                this.qq = qq;
            }

            public void setRealname(String realname) {
                this.realname = realname;
            }

            public void setRegisteredon(long registeredon) {
                this.registeredon = registeredon;
            }

            public void setResponsibility(String responsibility) {
                this.responsibility = responsibility;
            }

            public void setSex(int sex) {
                this.sex = sex;
            }

            public void setSinaweibo(String sinaweibo) {
                this.sinaweibo = sinaweibo;
            }

            public void setSlogan(String slogan) {
                this.slogan = slogan;
            }

            public void setStar(int star) {
                this.star = star;
            }

            public void setState(String state) {
                this.state = state;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public void setUcode(String ucode) {
                this.ucode = ucode;
            }

            public void setUtype(String utype) {
                this.utype = utype;
            }

            public void setVip(int vip) {
                this.vip = vip;
            }

            public void setWechat(String wechat) {
                this.wechat = wechat;
            }

            /**
             * Each getter below returns the stored field unchanged with no default substitution,
             * so a String getter whose setter was never called returns null.
             */
            public String getAppversion() {
                return appversion;
            }

            public String getAvatar() {
                return avatar;
            }

            public String getBirthday() {
                return birthday;
            }

            public String getBtype() {
                return btype;
            }

            public String getCity() {
                return city;
            }

            public String getClientid() {
                return clientid;
            }

            public String getConstellation() {
                return constellation;
            }

            public String getDevicetoken() {
                return devicetoken;
            }

            public String getDistrict() {
                return district;
            }

            public String getEmail() {
                return email;
            }

            public String getId() {
                return id;
            }

            public String getIdcard() {
                return idcard;
            }

            public String getImage() {
                return image;
            }

            public String getInvitecode() {
                return invitecode;
            }

            public String getIsteacher() {
                return isteacher;
            }

            public int getLastlogon() {
                return lastlogon;
            }

            public String getLatitude() {
                return latitude;
            }

            public int getLevel() {
                return level;
            }

            public String getLongitude() {
                return longitude;
            }

            public int getMarkcode() {
                return markcode;
            }

            public String getMobile() {
                return mobile;
            }

            public String getNickname() {
                return nickname;
            }

            public String getOfficeAddress() {
                return officeAddress;
            }

            public String getOfficePhone() {
                return officePhone;
            }

            public String getPassword() {
                return password;
            }

            public String getProvince() {
                return province;
            }

            public String getQq() {
                return qq;
            }

            public String getRealname() {
                return realname;
            }

            public long getRegisteredon() {
                return registeredon;
            }

            public String getResponsibility() {
                return responsibility;
            }

            public int getSex() {
                return sex;
            }

            public String getSinaweibo() {
                return sinaweibo;
            }

            public String getSlogan() {
                return slogan;
            }

            public int getStar() {
                return star;
            }

            public String getState() {
                return state;
            }

            public String getStatus() {
                return status;
            }

            public String getUcode() {
                return ucode;
            }

            public String getUtype() {
                return utype;
            }

            public int getVip() {
                return vip;
            }

            public String getWechat() {
                return wechat;
            }
        }

        /**
         * One entry of the business list. In the shown adapter, title becomes the row heading and
         * countnum becomes the highlighted number; the other fields are only stored.
         */
        public static class BusinessEntity {

            private String id;
            private String title;
            private String description;
            private String teacherid;
            private String bcode;
            private String createdby;
            /**
             * createdon is a long, so it can hold values beyond the int range, unlike queueCounter
             * and countnum.
             */
            private long createdon;
            private String state;
            private String tel;
            /**
             * orderby is a String, so any ordering on it compares text: "10" sorts before "9".
             */
            private String orderby;
            private String windows;
            private String deptid;
            /**
             * dept is typed Object, and user below is too, so their getters return untyped values;
             * callers must cast them, and a cast to the wrong type throws ClassCastException.
             */
            private Object dept;
            /**
             * queueCounter is an int, so an entry whose setter was never called reports 0.
             */
            private int queueCounter;
            private String teachername;
            /**
             * teacherstar is a String, unlike the int star on UserEntity, so the two cannot be
             * compared without conversion.
             */
            private String teacherstar;
            private String teacheravatar;
            private String teacherstatus;
            private Object user;
            /**
             * countnum is an int, so an unset value shows as 0. In the adapter that renders as
             * 当前预约人数0人 with the single 0 in red.
             */
            private int countnum;
            /**
             * indexList uses a wildcard type: its elements can be read only as Object, and the
             * only value that can be added through getIndexList is null.
             */
            private List<?> indexList;

            public void setId(String id) {
                this.id = id;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public void setDescription(String description) {
                this.description = description;
            }

            public void setTeacherid(String teacherid) {
                this.teacherid = teacherid;
            }

            public void setBcode(String bcode) {
                this.bcode = bcode;
            }

            public void setCreatedby(String createdby) {
                this.createdby = createdby;
            }

            public void setCreatedon(long createdon) {
                this.createdon = createdon;
            }

            public void setState(String state) {
                this.state = state;
            }

            public void setTel(String tel) {
                this.tel = tel;
            }

            public void setOrderby(String orderby) {
                this.orderby = orderby;
            }

            public void setWindows(String windows) {
                this.windows = windows;
            }

            public void setDeptid(String deptid) {
                this.deptid = deptid;
            }

            public void setDept(Object dept) {
                this.dept = dept;
            }

            public void setQueueCounter(int queueCounter) {
                this.queueCounter = queueCounter;
            }

            public void setTeachername(String teachername) {
                this.teachername = teachername;
            }

            public void setTeacherstar(String teacherstar) {
                this.teacherstar = teacherstar;
            }

            public void setTeacheravatar(String teacheravatar) {
                this.teacheravatar = teacheravatar;
            }

            public void setTeacherstatus(String teacherstatus) {
                this.teacherstatus = teacherstatus;
            }

            public void setUser(Object user) {
                this.user = user;
            }

            public void setCountnum(int countnum) {
                this.countnum = countnum;
            }

            public void setIndexList(List<?> indexList) {
                this.indexList = indexList;
            }

            public String getId() {
                return id;
            }

            /**
             * May return null; OfficeDetailBusinessAdapte calls toString on the result, so every
             * entry it shows needs a title set.
             */
            public String getTitle() {
                return title;
            }

            public String getDescription() {
                return description;
            }

            public String getTeacherid() {
                return teacherid;
            }

            public String getBcode() {
                return bcode;
            }

            public String getCreatedby() {
                return createdby;
            }

            public long getCreatedon() {
                return createdon;
            }

            public String getState() {
                return state;
            }

            public String getTel() {
                return tel;
            }

            public String getOrderby() {
                return orderby;
            }

            public String getWindows() {
                return windows;
            }

            public String getDeptid() {
                return deptid;
            }

            public Object getDept() {
                return dept;
            }

            public int getQueueCounter() {
                return queueCounter;
            }

            public String getTeachername() {
                return teachername;
            }

            public String getTeacherstar() {
                return teacherstar;
            }

            public String getTeacheravatar() {
                return teacheravatar;
            }

            public String getTeacherstatus() {
                return teacherstatus;
            }

            public Object getUser() {
                return user;
            }

            /**
             * Returns the primitive count directly, so there is no null case; the adapter turns it
             * into text with String.valueOf to size its color span.
             */
            public int getCountnum() {
                return countnum;
            }

            public List<?> getIndexList() {
                return indexList;
            }
        }
    }
}

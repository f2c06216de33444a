/*
 * Models the reply received after commenting on a teacher: a code and state string plus one nested
 * content record of a user's profile and account fields.
 */
package com.ralrovex.thumbup.javabean;

/**
 * 评论老师之后的返回实体类
 */
public class CommentTeacherBean {

	public String code;
	public String state;
	public CommentTeacherContent content;

	public class CommentTeacherContent {
		public String appversion;
		/**
		 * attributes is package-private and typed Object, unlike the public String and number
		 * fields around it, so code outside this package cannot read it directly.
		 */
		Object attributes;
		public String avatar;
		public String birthday;
		public String btype;
		public String city;
		public String clientid;
		public String constellation;
		public String devicetoken;
		public String district;
		public String email;
		public String id;
		public String idcard;
		public String image;
		public String invitecode;
		public String isteacher;
		/**
		 * lastlogon is a boxed Long and stays null when never set, while int fields such as level,
		 * sex and vip default to zero.
		 */
		public Long lastlogon;
		public String latitude;
		public int level;
		public String longitude;
		public int markcode;
		public String mobile;
		public String nickname;
		public String officeAddress;
		public String officePhone;
		public String password;
		public String province;
		public String qq;
		public String realname;
		public int registeredon;
		public String responsibility;
		public int sex;
		public String sinaweibo;
		public String slogan;
		public int star;
		public String state;
		public String status;
		public String ucode;
		public String utype;
		public int vip;
		public String wechat;
	}
}

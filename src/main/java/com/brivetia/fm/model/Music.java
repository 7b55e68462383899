/*
 * Carries one audio item as plain fields: counters, text fields, a list of full category objects
 * and the joined category-id string. Identity rests on the int id alone. equals and hashCode both
 * use only id, so collections treat two objects with the same id as one item, even when other
 * fields differ or one of them is a subclass. copy delegates to ReflectTool.copy and returns a
 * Music-typed result, so callers need no cast.
 */
package com.brivetia.fm.model;

import com.brivetia.fm.tools.ReflectTool;

import java.util.List;

/**
 * 音频实体类。两首音频的 id 相同即相等，子类（缓存、收藏、下载）也按 id 比较。
 */
public class Music extends AbModel {

	private static final long serialVersionUID = 1L;

	private int id;
	private int platform;
	private String name;
	private String imageUrl;
	private String audioUrl;
	private String audioTime;
	private String content;
	private int state;
	private boolean recommend;
	private int used;
	private int love;
	private int share;
	private int download;
	private int comment;
	private String author;
	private String release;
	private String website;
	private String createTime;//毫秒值的文本
	/**
	 * Full category objects, held independently of the musicTypeIds string.
	 */
	private List<Type> types;
	/** 所属分类 id，以 @ 连接，如 "3@7"；数据库只保存这一列 */
	protected String musicTypeIds;

	public Music() {
		super();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getPlatform() {
		return platform;
	}

	public void setPlatform(int platform) {
		this.platform = platform;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getAudioUrl() {
		return audioUrl;
	}

	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}

	public String getAudioTime() {
		return audioTime;
	}

	public void setAudioTime(String audioTime) {
		this.audioTime = audioTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public boolean isRecommend() {
		return recommend;
	}

	public void setRecommend(boolean recommend) {
		this.recommend = recommend;
	}

	public int getUsed() {
		return used;
	}

	public void setUsed(int used) {
		this.used = used;
	}

	public int getLove() {
		return love;
	}

	public void setLove(int love) {
		this.love = love;
	}

	public int getShare() {
		return share;
	}

	public void setShare(int share) {
		this.share = share;
	}

	public int getDownload() {
		return download;
	}

	public void setDownload(int download) {
		this.download = download;
	}

	public int getComment() {
		return comment;
	}

	public void setComment(int comment) {
		this.comment = comment;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getRelease() {
		return release;
	}

	public void setRelease(String release) {
		this.release = release;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public List<Type> getTypes() {
		return types;
	}

	public void setTypes(List<Type> types) {
		this.types = types;
	}

	/**
	 * Read-only accessor. The field is protected, so only subclasses and classes in this package
	 * can assign it.
	 */
	public String getMusicTypeIds() {
		return musicTypeIds;
	}

	@Override
	public Music copy() {
		return ReflectTool.copy(this);
	}

	@Override
	public boolean equals(Object o) {
		// instanceof lets subclass instances match too: a Music with id 12 equals a subclass
		// object with id 12. Objects whose id was never set all have id 0 and compare equal to
		// each other.
		return o instanceof Music && ((Music) o).id == id;
	}

	@Override
	public int hashCode() {
		// Returning id keeps hashCode consistent with equals, and distinct ids always give
		// distinct hashes.
		return id;
	}
}

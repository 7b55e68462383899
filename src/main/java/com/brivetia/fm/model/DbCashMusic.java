/*
 * Wraps a Music track as a cache entry. Building it from a Music derives a file name, a path under
 * Config.MP3_CASH and a millisecond timestamp. It also packs the track's type ids into one
 * "@"-joined string. getMusic reverses this, rebuilding a Music and resolving each id through
 * TypeCash. copy(Music) refreshes only the shared Music fields, leaving the cache-specific ones as
 * they were.
 */
package com.brivetia.fm.model;

import com.brivetia.fm.app.Config;
import com.brivetia.fm.cash.TypeCash;
import com.brivetia.fm.tools.ReflectTool;
import com.brivetia.fm.tools.TimeTool;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据数据库缓存实体类
 *
 */
public class DbCashMusic extends Music{
	
	private static final long serialVersionUID = 1L;
	private String fileName;//歌曲名称 + .mp3
	private String fullPath;//全路径
	private String saveDir;//保存的路径
	/**
	 * Millisecond timestamp from TimeTool stored as text, set when built from a Music.
	 */
	private String time;
	
	public DbCashMusic() {
		super();
	}
	
	/**
	 * Type ids 3 and 7 give "3@7": the loop writes "3@7@" and the delete removes the trailing "@".
	 * The size check keeps the delete from running on an empty builder, where it would throw.
	 */
	public DbCashMusic(Music music) {
		super();
		this.fileName =  toFileName(music.getName());
		// fullPath is MP3_CASH and fileName joined with no separator added here.
		this.fullPath = Config.MP3_CASH + this.fileName;
		this.saveDir = Config.MP3_CASH;
		this.time = "" + TimeTool.getMilliseconds();
		
		if(music.getTypes() != null && music.getTypes().size() != 0){
			StringBuilder sb = new StringBuilder();
			for(Type t : music.getTypes()){
				sb.append(t.getId()).append("@");
			}
			sb.delete(sb.length()-1, sb.length());
			this.musicTypeIds = sb.toString();
		}else{
			this.musicTypeIds = "";
		}
		
		this.setId(music.getId());
		this.setPlatform(music.getPlatform());
		this.setName(music.getName());
		this.setImageUrl(music.getImageUrl());
		this.setAudioUrl(music.getAudioUrl());
		this.setAudioTime(music.getAudioTime());
		this.setComment(music.getComment());
		this.setContent(music.getContent());
		this.setState(music.getState());
		this.setRecommend(music.isRecommend());
		this.setUsed(music.getUsed());
		this.setLove(music.getLove());
		this.setShare(music.getShare());
		this.setDownload( music.getDownload());
		this.setComment(music.getComment());
		this.setAuthor(music.getAuthor());
		this.setRelease(music.getRelease());
		this.setWebsite(music.getWebsite());
		this.setCreateTime(music.getCreateTime());
	}

	/**
	 * musicTypeIds must be non-null because equals is called on it, and each "@"-separated part
	 * must parse as an int or Integer.parseInt throws; "" yields an empty type list.
	 */
	public Music getMusic(){
		Music music = new Music();
		
		music.setId(this.getId());
		music.setPlatform(this.getPlatform());
		music.setName(this.getName());
		music.setImageUrl(this.getImageUrl());
		music.setAudioUrl(this.getAudioUrl());
		music.setAudioTime(this.getAudioTime());
		music.setComment(this.getComment());
		music.setContent(this.getContent());
		music.setState(this.getState());
		music.setRecommend(this.isRecommend());
		music.setUsed(this.getUsed());
		music.setLove(this.getLove());
		music.setShare(this.getShare());
		music.setDownload( this.getDownload());
		music.setComment(this.getComment());
		music.setAuthor(this.getAuthor());
		music.setRelease(this.getRelease());
		music.setWebsite(this.getWebsite());
		music.setCreateTime(this.getCreateTime());
		
		if(!this.musicTypeIds.equals("")){
			List<Type> types = new ArrayList<Type>();
			String[] ts = this.musicTypeIds.split("@");
			int tid;
			for(String t : ts){
				tid = Integer.parseInt(t);
				types.add(TypeCash.getCash().get(tid));
			}
			music.setTypes(types);
		}else{
			music.setTypes(new ArrayList<Type>());
		}
		
		return music;
	}
	
	/**
	 * Replaces both slash kinds so the name cannot add directory levels: "A/B" becomes "A_B.mp3",
	 * and a null name becomes "null.mp3" through String.valueOf.
	 */
	private static String toFileName(String name) {
		return String.valueOf(name).replace('/', '_').replace('\\', '_') + ".mp3";
	}
	
	public String getSaveDir() {
		return saveDir;
	}

	public void setSaveDir(String saveDir) {
		this.saveDir = saveDir;
	}

	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getFullPath() {
		return fullPath;
	}
	public void setFullPath(String fullPath) {
		this.fullPath = fullPath;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
	
	/**
	 * When getTypes() is null this returns an empty string instead of the stored ids.
	 */
	@Override
	public String getMusicTypeIds() {
		return super.getTypes() != null && !super.getTypes().equals("") ? musicTypeIds : "";
	}

	public void setMusicTypeIds(String musicTypeIds) {
		this.musicTypeIds = musicTypeIds;
	}

	@Override
	public boolean equals(Object o) {
		return super.equals(o);
	}

	
	@Override
	public DbCashMusic copy() {
		return ReflectTool.copy(this);
	}

	/**
	 * Overwrites the shared Music fields and returns this; fileName, fullPath, saveDir, time,
	 * musicTypeIds and the types list keep their old values, so a renamed track keeps its old
	 * path.
	 */
	public DbCashMusic copy(Music music) {
		this.setId(music.getId());
		this.setPlatform(music.getPlatform());
		this.setName(music.getName());
		this.setImageUrl(music.getImageUrl());
		this.setAudioUrl(music.getAudioUrl());
		this.setAudioTime(music.getAudioTime());
		this.setComment(music.getComment());
		this.setContent(music.getContent());
		this.setState(music.getState());
		this.setRecommend(music.isRecommend());
		this.setUsed(music.getUsed());
		this.setLove(music.getLove());
		this.setShare(music.getShare());
		this.setDownload( music.getDownload());
		this.setComment(music.getComment());
		this.setAuthor(music.getAuthor());
		this.setRelease(music.getRelease());
		this.setWebsite(music.getWebsite());
		this.setCreateTime(music.getCreateTime());
		
		return this;
	}
}

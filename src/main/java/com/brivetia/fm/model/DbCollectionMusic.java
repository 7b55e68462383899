/*
 * Wraps a Music track as a collection entry, holding a millisecond creation time and the track's
 * type ids packed as "@"-joined text. The Music constructor copies the shared fields and packs the
 * types. getMusic rebuilds a Music, resolving each id through TypeCash. Unlike the cache and
 * download entries it has no file fields, and getMusic allows a null id string.
 */
package com.brivetia.fm.model;

import com.brivetia.fm.cash.TypeCash;
import com.brivetia.fm.tools.TimeTool;

import java.util.ArrayList;
import java.util.List;

public class DbCollectionMusic extends Music{

	private static final long serialVersionUID = 1L;
	private String time;
	
	public DbCollectionMusic() {
		super();
	}
	
	/**
	 * Type ids 2 and 5 give "2@5": the loop appends "2@5@" and the delete drops the final "@";
	 * null or empty types store "".
	 */
	public DbCollectionMusic(Music music) {
		super();
		this.time = ""+TimeTool.getMilliseconds();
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
	
	
	public String getTime() {
		return time;
	}


	public void setTime(String time) {
		this.time = time;
	}
	
	@Override
	public String getMusicTypeIds() {
		// Returns the stored string as is, with no check on getTypes().
		return musicTypeIds;
	}

	public void setMusicTypeIds(String musicTypeIds) {
		this.musicTypeIds = musicTypeIds;
	}
	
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
		
		// A null id string leaves the new Music's types unset; "" sets an empty list; otherwise
		// each part must parse as an int or Integer.parseInt throws.
		if(this.musicTypeIds != null){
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
		}
		
		return music;
	}
	
	@Override
	public boolean equals(Object o) {
		return super.equals(o);
	}
}

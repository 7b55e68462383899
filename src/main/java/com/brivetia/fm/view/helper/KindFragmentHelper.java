/*
 * Fills a pull-to-refresh grid of kinds from the TypeCash list and puts an ad carousel above it
 * when the server returns ads. helper() builds the adapter on the cached list, starts the ad
 * request and asks for page 1. Each page reply is stored in the database and merged into the
 * cache, and an ON_COMPLATE_LOADED message makes handleCallback refresh the grid and end the pull.
 * Pulling down asks for page 1 again, and pulling up asks for the next page. On failure the cache
 * is reloaded from the local database and the same message is sent.
 */
package com.brivetia.fm.view.helper;

import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.brivetia.fm.adapter.KindGridViewAdapter;
import com.brivetia.fm.app.App;
import com.brivetia.fm.app.Config;
import com.brivetia.fm.cash.TypeCash;
import com.brivetia.fm.cash.UserCash;
import com.brivetia.fm.json.JsonClient;
import com.brivetia.fm.manager.URLManager;
import com.brivetia.fm.manager.UploadCmdManager;
import com.brivetia.fm.model.Ad;
import com.brivetia.fm.model.GenericModel;
import com.brivetia.fm.model.Type;
import com.brivetia.fm.mp3.MusicCash;
import com.brivetia.fm.tools.RedirectTool;
import com.brivetia.fm.view.GridViewWithHeaderAndFooter;
import com.brivetia.fms.AdShowActivity;
import com.brivetia.fms.KindListActivity;
import com.brivetia.fms.R;
import com.brivetia.pulltorefresh.lib.PullToRefreshBase;
import com.brivetia.pulltorefresh.lib.PullToRefreshGridView;
import com.selvobex.db.sqlite.lib.DBEngine;
import com.selvobex.findviewbyid.FindViewById;
import com.selvobex.findviewbyid.Luo;
import com.selvobex.net.lib.HttpResponseListener;
import com.selvobex.net.lib.Request;
import com.selvobex.net.lib.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KindFragmentHelper extends AbHomeFragmentHelper implements PullToRefreshBase.OnRefreshListener2<GridViewWithHeaderAndFooter>
{
	@Luo(id=R.id.pull_refresh_grid)
	private PullToRefreshGridView mPullRefreshGridView;
	/**
	 * Taken from the pull view in helper(); the ad callbacks and the item clicks both use it.
	 */
	private GridViewWithHeaderAndFooter mGridView;
	KindGridViewAdapter adapter;
	
	/**
	 * The header and the carousel helper stay null until an ad reply arrives with at least one
	 * image, and destory checks for that.
	 */
	private View viewHeader = null;
	private PollVeiwPagerHelper pollVeiwPagerHelper = null;
	
	
	public KindFragmentHelper(Fragment fragment,View fragmentView) 
	{
		super(fragment, fragmentView, fragmentView.findViewById(R.id.rl_loading_layout));
		FindViewById.init(this, fragmentView);
	}
	
	private void addADHeader()
	{
		Map<String, String> map = new HashMap<String, String>();
		// When logged out, the number parameter is sent empty; when logged in, it is the cached
		// account.
		if(!App.get().isLogin())
		{
			map.put("number","");
		}
		else
		{
			map.put("number", UserCash.getCash().queryCash().getAccount());
		}
		map.put("platform", "1");
		map = URLManager.getInstance().getAd(map);
		new Request.Builder(URLManager.getInstance().getURL_ROOT()).setMap(map).setListener(new HttpResponseListener() 
		{
			@Override
			public <T> T onJson(String json) 
			{
				GenericModel model = JsonClient.client().parseOuterJson(json);
				if(model!=null)
				{
					return (T)JsonClient.client().parserAd(model.getData());
				}
				return null;
			}
			
			@Override
			public <T> void onSuccess(Response<T> response) 
			{
				// The image URLs go, in ad order, into the carousel and into the static
				// AdShowActivity.adSrc, so a carousel tap at position p reports and opens
				// newDatas.get(p).
				final List<Ad> newDatas = (List<Ad>)response.getMode();
				if(newDatas!=null && newDatas.size()>0)
				{
					String[] adSrc = new String[newDatas.size()];
					for (int i = 0; i < newDatas.size(); i++) 
					{
						adSrc[i] = newDatas.get(i).getImg();
					}
					AdShowActivity.adSrc = adSrc;
					viewHeader = View.inflate(App.get(), R.layout.view_kind_gridview_header, null);
					if(mGridView!=null)
					{
						mGridView.addHeaderView(viewHeader);
						//创建滚动viewpager
						pollVeiwPagerHelper = new PollVeiwPagerHelper(App.get(),
								(LinearLayout)viewHeader.findViewById(R.id.ll_points),
								(ViewPager)viewHeader.findViewById(R.id.view_pager),
								adSrc);
						pollVeiwPagerHelper.init();
						pollVeiwPagerHelper.addOnItemClickListener(new PollVeiwPagerHelper.OnItemClickListener() 
						{
							@Override
							public void onClick(int postion) 
							{
								//提交点击事件，跳转到广告详细
								UploadCmdManager.cmd().clickAd(newDatas.get(postion),1);
								RedirectTool.forward(AdShowActivity.class,newDatas.get(postion));
							}
						});
						//关闭广告
						viewHeader.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() 
						{
							@Override
							public void onClick(View v) 
							{
								// Closing removes only the header; the carousel helper is not
								// destroyed here, but in destory.
								mGridView.removeHeaderView(viewHeader);
							}
						});
					}
				} 
				// The grid gets its adapter only in these two callbacks, after any header has been
				// added, so it stays empty until the ad request ends in either way.
				mGridView.setAdapter(adapter);
			}
			
			@Override
			public void onFailure(int errorCode, String errorMsg, Throwable e)
			{
				System.out.println(errorMsg);
				mGridView.setAdapter(adapter);
			}
		}).build().http();
	}
	
	@Override
	public void helper()
	{
		// 实例化 Adapter 与 GridView
		adapter = new KindGridViewAdapter(TypeCash.getCash().list());
		// The grid is fetched before addADHeader because the ad callbacks use it.
		mGridView = mPullRefreshGridView.getRefreshableView();
		//添加header
		addADHeader();
		//刷新
		mPullRefreshGridView.setOnRefreshListener(this);
		//点击其中一项
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The chosen kind's name is put in the static MusicCash.TYPE_fenlei_name before
				// the kind list screen opens.
				MusicCash.TYPE_fenlei_name = TypeCash.getCash().list().get(position).getName();
				RedirectTool.forward(KindListActivity.class,TypeCash.getCash().list().get(position));
			}
		});
		
		//请求第一页数据
		requestHttp(1);
	}
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) 
	{
		isRefreshUpdate = true;
		requestHttp(1);
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView)
	{
		isRefreshUpdate = false;
		// Pull down and simulatePullDownToRefresh both ask for page 1; only pull up advances and
		// uses the pageIndex field.
		pageIndex++;
		requestHttp(pageIndex);
	}
	public void simulatePullDownToRefresh() 
	{
		isRefreshUpdate = true;
		requestHttp(1);
	}
	@Override
	public void requestHttp(int pageIndex)
	{
		// The overlay shows only while the cache is empty, and updateNumber is reset here and set
		// again from the reply.
		showLoadingLayout("拼命加载中", TypeCash.getCash().list().size());
		updateNumber = 0;
		
		Map<String, String> maps = new HashMap<String, String>();
		// The page comes from the method parameter, which hides the field of the same name; the
		// page size is the base class's 10.
		maps.put("page", pageIndex + "");
		maps.put("pageSize", pageSize + "");
		maps = URLManager.getInstance().getKind(maps);
		new Request.Builder(URLManager.getInstance().getURL_ROOT()).setMap(maps).setListener(new HttpResponseListener()
		{
			@Override
			public <T> T onJson(String json) 
			{
				GenericModel model = JsonClient.client().parseOuterJson(json);
				if(model!=null)
				{
					return (T)JsonClient.client().parserKind(model.getData());
				}
				return null;
			}
			
			@Override
			public <T> void onSuccess(Response<T> response) 
			{
				List<Type> newDatas = (List<Type>)response.getMode();
				if(newDatas!=null)
				{
					//执行业务逻辑 保存数据
					if(newDatas.size()!=0)
					{
						// A type is added only if the database does not already hold an equal one,
						// so a repeated page adds no duplicate rows.
						List<Type> dbDatas =  DBEngine.getInstace().dao().queryAll(Type.class);
						for (Type type : newDatas) 
						{
							if(!dbDatas.contains(type))
							{
								DBEngine.getInstace().dao().add(type);
							}
						}
					}
					//刷新缓存数据
					updateNumber = newDatas.size();
					// turnToAdapterAccept swaps equal cache entries for their new versions and
					// returns only the types not yet cached, which are appended, so updateNumber
					// ends as the count of new types.
					TypeCash.getCash().list().addAll(turnToAdapterAccept(newDatas));
					mHandler.sendEmptyMessage(ON_COMPLATE_LOADED);
				}
				else
				{
					// A null model from onJson shows the empty message and ends the pull without
					// posting a handler message.
					showLoadingLayout("数据为空", TypeCash.getCash().list().size());
					mPullRefreshGridView.onRefreshComplete();
				}
			}
			@Override
			public void onFailure(int errorCode, String errorMsg, Throwable e) 
			{
				//提示用户 网络或服务器出错
				showLoadingLayout("网咯或服务器出错了", TypeCash.getCash().list().size());
				mPullRefreshGridView.onRefreshComplete();
				// A page that failed to load is asked for again by the next pull up.
				if (!isRefreshUpdate) KindFragmentHelper.this.pageIndex--;
				//使用本地数据库
				TypeCash.getCash().load();
				// With the cache reloaded from the local database, the same message as a success
				// lets handleCallback show the stored kinds or the empty message.
				mHandler.sendEmptyMessage(ON_COMPLATE_LOADED);
			}
		}).build().http(Config.REFRESH_TIME);;
	}
	/**
	 * For a cache of [A, B] and a reply of [B2, C], with B2 equal to B, the cache becomes [A, B2],
	 * B2 is dropped from the reply, updateNumber goes from 2 to 1, and [C] is returned to be
	 * appended. A new type equal to several cache entries is collected, and subtracted, once for
	 * each match.
	 */
	private List<Type> turnToAdapterAccept(List<Type> newDatas)
	{
		
		List<Type> removeIndexs = new ArrayList<Type>();
		for(int j = 0 ;j<TypeCash.getCash().list().size();j++) 
		{
			for (Type t2 : newDatas)
			{
				if(TypeCash.getCash().list().get(j).equals(t2))
				{
					TypeCash.getCash().list().set(j, t2);
					removeIndexs.add(t2);
				}
			}
		}
		//全部去除
		for (Type m : removeIndexs) 
		{
			newDatas.remove(m);
			updateNumber -=1; 
		}
		return newDatas;
	}
	@Override
	public void handleCallback(Message msg) 
	{
		switch (msg.what) 
		{
		case ON_COMPLATE_LOADED: 
			// If the cache is still empty the overlay stays up with the empty message. Otherwise
			// the overlay is hidden and the grid is refreshed. Either way the pull ends.
			if(TypeCash.getCash().list().size()==0)
			{
				showLoadingLayout("数据为空~",TypeCash.getCash().list().size());
				mPullRefreshGridView.onRefreshComplete();
			}
			else
			{
				hideLoadingLayout();
				adapter.notifyDataSetChanged(TypeCash.getCash().list());
				mPullRefreshGridView.onRefreshComplete();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void destory() 
	{
		// The carousel exists only if an ad reply arrived with images, so it is stopped only in
		// that case.
		if(pollVeiwPagerHelper!=null)
		{
			pollVeiwPagerHelper.destroy();
		}
		super.destory();
	}

	/**
	 * This grid is redrawn through handleCallback, so this method stays empty.
	 */
	@Override
	public void notifyUI() 
	{
	}
	
}

/*
 * Builds each menu screen's FragmentModel (a title paired with a fragment) once and caches it in a
 * map keyed by string constants. The class is a singleton from getInstance, and the first Context
 * passed in is stored in a static field. FragmentBuilder's static factories read that field when
 * they construct fragments. Each named getter looks up its key, builds the model through
 * FragmentBuilder on a miss, and stores it, so later calls return the same fragment object.
 * getFragmentModel and addFragmentModel give direct access to the map by any key.
 */
package com.bratetor.faxinslidenmenu;

import android.content.Context;

import com.bratetor.faxinslidenmenu.fragments.BlogFragment;
import com.bratetor.faxinslidenmenu.fragments.DiFangFaGui;
import com.bratetor.faxinslidenmenu.fragments.LoginFragment;
import com.bratetor.faxinslidenmenu.fragments.MyLove;
import com.bratetor.faxinslidenmenu.fragments.PanLiFragment;
import com.bratetor.faxinslidenmenu.fragments.SetFragment;
import com.bratetor.faxinslidenmenu.fragments.TechFragment;
import com.bratetor.faxinslidenmenu.fragments.TouTiaoFragment;

import java.util.HashMap;
import java.util.Map;

public class FragmentControlCenter {
    private static final CommonLog log = LogFactory.createLog();
    /**
     * This is static and set only by the constructor, so it holds the context from the first
     * getInstance call. FragmentBuilder's factories pass it to every fragment, so they get null if
     * called before any instance exists.
     */
    private static Context mContext;
    private static FragmentControlCenter instance;
    /**
     * Only getInstance is synchronized; reads and writes to this map are not, so the getters
     * assume calls come from a single thread.
     */
    private Map<String, FragmentModel> mFragmentModelMaps;

    private FragmentControlCenter(Context cxt) {
        mFragmentModelMaps = new HashMap<String, FragmentModel>();
        mContext = cxt;
    }

    /**
     * The lock makes racing first calls create a single instance; the cxt argument of every later
     * call is ignored.
     */
    public static synchronized FragmentControlCenter getInstance(Context cxt) {
        if (instance == null) {
            instance = new FragmentControlCenter(cxt);
        }
        return instance;
    }

    /**
     * On the first call, a TouTiaoFragment is built and stored under "TOU_TIAO_FRAGMENT"; each
     * later call returns that same cached model. The getters below repeat this lookup-or-build
     * pattern for their own keys.
     */
    public FragmentModel getTouTiaoFragmentModel() {
        FragmentModel model = mFragmentModelMaps.get(FragmentBuilder.TOU_TIAO_FRAGMENT);
        if (null == model) {
            model = FragmentBuilder.getTouTiaoFragmentModel();
            mFragmentModelMaps.put(FragmentBuilder.TOU_TIAO_FRAGMENT, model);
        }
        return model;
    }

    public FragmentModel getDiFangFragmentModel() {
        FragmentModel model = mFragmentModelMaps.get(FragmentBuilder.Di_Fang_FRAGMENT);
        if (null == model) {
            model = FragmentBuilder.getDiFangFragmentModel();
            	mFragmentModelMaps.put(FragmentBuilder.Di_Fang_FRAGMENT, model);
        }
        return model;
    }

    public FragmentModel getLoginFragmentModel() {
        FragmentModel model = mFragmentModelMaps.get(FragmentBuilder.Login_FRAGMENT);
        if (null == model) {
            model = FragmentBuilder.getLoginFragmentModel();
            mFragmentModelMaps.put(FragmentBuilder.Login_FRAGMENT, model);
        }
        return model;
    }

    public FragmentModel getSetViewFragmentModel() {
        FragmentModel model = mFragmentModelMaps.get(FragmentBuilder.SetView_FRAGMENT);
        if (null == model) {
            model = FragmentBuilder.getSetViewFragmentModel();
            mFragmentModelMaps.put(FragmentBuilder.SetView_FRAGMENT, model);
        }
        return model;
    }
    public FragmentModel getLoveFragmentModel() {
        FragmentModel model = mFragmentModelMaps.get(FragmentBuilder.Love_FRAGMENT);
        if (null == model) {
            model = FragmentBuilder.getLoveFragmentModel();
            mFragmentModelMaps.put(FragmentBuilder.Love_FRAGMENT, model);
        }
        return model;
    }
    public FragmentModel getPanLiFragmentModel() {
        FragmentModel model = mFragmentModelMaps.get(FragmentBuilder.PAN_LI_FRAGMENT);
        if (null == model) {
            model = FragmentBuilder.getPanLiFragmentModel();
            mFragmentModelMaps.put(FragmentBuilder.PAN_LI_FRAGMENT, model);
        }
        return model;
    }
   
    public FragmentModel getTechFragmentModel() {
    	FragmentModel model = mFragmentModelMaps.get(FragmentBuilder.TECH_FRAGMENT);
    	if (null == model) {
    	model = FragmentBuilder.getTechFragmentModel();
    	mFragmentModelMaps.put(FragmentBuilder.TECH_FRAGMENT, model);
    	}
    	return model;
    	}
    public FragmentModel getBlogFragmentModel() {
    	FragmentModel model = mFragmentModelMaps.get(FragmentBuilder.BLOG_FRAGMENT);
    	if (null == model) {
    	model = FragmentBuilder.getBlogFragmentModel();
    	mFragmentModelMaps.put(FragmentBuilder.BLOG_FRAGMENT, model);
    	}
    	return model;
    	}
    /**
     * Returns null for a key that no getter or addFragmentModel call has stored yet.
     */
    public FragmentModel getFragmentModel(String key) {
        return mFragmentModelMaps.get(key);
    }

    /**
     * put replaces any existing entry; storing under one of the FragmentBuilder keys makes the
     * matching getter return this model from then on instead of building one.
     */
    public void addFragmentModel(String key, FragmentModel fragment) {
        mFragmentModelMaps.put(key, fragment);
    }

    /**
     * The factories here do no caching: each call builds a new fragment and model. Calling them
     * directly therefore bypasses the outer map.
     */
    public static class FragmentBuilder {
        /**
         * Each key must be distinct, because two getters sharing a key would return whichever
         * model was cached first.
         */
        public static final String TOU_TIAO_FRAGMENT = "TOU_TIAO_FRAGMENT";
        public static final String Di_Fang_FRAGMENT = "Di_Fang_FRAGMENT";
        public static final String Login_FRAGMENT = "Login_FRAGMENT";
        public static final String SetView_FRAGMENT = "SetView_FRAGMENT";
        public static final String Love_FRAGMENT = "Love_FRAGMENT";
        public static final String PAN_LI_FRAGMENT = "PAN_LI_FRAGMENT";
        public static final String TECH_FRAGMENT = "TECH_FRAGMENT";
        public static final String BLOG_FRAGMENT = "BLOG_FRAGMENT";

        public static FragmentModel getTouTiaoFragmentModel() {
            TouTiaoFragment fragment = new TouTiaoFragment(mContext);
            FragmentModel fragmentModel = new FragmentModel("头条", fragment);
            return fragmentModel;
        }

        public static FragmentModel getDiFangFragmentModel() {
            DiFangFaGui fragment = new DiFangFaGui(mContext);
            FragmentModel fragmentModel = new FragmentModel("地方法规", fragment);
            return fragmentModel;
        }
        public static FragmentModel getLoginFragmentModel() {
            LoginFragment fragment = new LoginFragment(mContext);
            FragmentModel fragmentModel = new FragmentModel("登录", fragment);
            return fragmentModel;
        }
        public static FragmentModel getSetViewFragmentModel() {
            SetFragment fragment = new SetFragment(mContext);
            FragmentModel fragmentModel = new FragmentModel("设置", fragment);
            return fragmentModel;
        }
        public static FragmentModel getLoveFragmentModel() {
            MyLove fragment = new MyLove(mContext);
            FragmentModel fragmentModel = new FragmentModel("我的收藏", fragment);
            return fragmentModel;
        }
        
        public static FragmentModel getPanLiFragmentModel() {
            PanLiFragment fragment = new PanLiFragment(mContext);
            FragmentModel fragmentModel = new FragmentModel("判例", fragment);
            return fragmentModel;
        }
       
        public static FragmentModel getTechFragmentModel() {
        	TechFragment fragment = new TechFragment(mContext);
        	FragmentModel fragmentModel = new FragmentModel("司法解释", fragment);
        	return fragmentModel;
        	}
        /**
         * Like the other factories, this pairs a display title with a fragment built on the shared
         * static context.
         */
        public static FragmentModel getBlogFragmentModel() {
        	BlogFragment fragment = new BlogFragment(mContext);
        	FragmentModel fragmentModel = new FragmentModel("博客", fragment);
        	return fragmentModel;
        	}
        
    }

}

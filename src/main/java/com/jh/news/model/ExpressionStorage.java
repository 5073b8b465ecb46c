/*
 * Keeps one shared table of chat expressions, each a bracketed text token such as "[OK]" mapped to
 * the drawable resource that shows it. The single instance is built lazily by getInstance, and its
 * constructor fills four TreeMaps, one per icon group, so callers get the same maps on every call.
 * The getters hand out the live maps, not copies, so a change made through one caller is seen by
 * all others.
 */
package com.jh.news.model;

import com.jh.news.R;

import java.util.TreeMap;

/**
 * 表情单例类
 * <br>
 * 1-1、map1存储图标分类1，map2存储图标分类2，map3存储图标分类3，map4存储图标分类4
 * 1-2、键存储表情符，值存储对应图标
 *
 */
public class ExpressionStorage {
	/**
	 * Null until the first getInstance call, then reused by every later call.
	 */
	private static ExpressionStorage expressionStorage;
	/**
	 * Each map is a TreeMap, so iterating it walks the keys in String order, not in the order they
	 * are put below. All keys begin with '[', so the second character decides first; Latin letters
	 * sort before the Chinese ones, which puts "[HI]", "[NO]" and "[OK]" at the front of map1.
	 */
	private TreeMap<String, Integer> map1;
	private TreeMap<String, Integer> map2;
	private TreeMap<String, Integer> map3;
	private TreeMap<String, Integer> map4;

	/**
	 * Private so getInstance is the only way to get an instance. Group sizes follow from the puts:
	 * map1, map2 and map3 get 23 entries each and map4 gets 12, 81 in all; a repeated key would
	 * replace the earlier icon rather than add one.
	 */
	private ExpressionStorage() {
		map1 = new TreeMap<String, Integer>();
		map2 = new TreeMap<String, Integer>();
		map3 = new TreeMap<String, Integer>();
		map4 = new TreeMap<String, Integer>();
		
		map1.put("[HI]", R.drawable.expression_hi);
		map1.put("[厚住]", R.drawable.expression_hold);
		map1.put("[NO]", R.drawable.expression_no);
		map1.put("[OK]", R.drawable.expression_ok);
		map1.put("[爱心]", R.drawable.expression_aixin);
		map1.put("[拜拜]", R.drawable.expression_baibai);
		map1.put("[鄙视]", R.drawable.expression_bishi);
		map1.put("[闭嘴]", R.drawable.expression_bizui);
		map1.put("[便便]", R.drawable.expression_bianbian);
		map1.put("[擦汗]", R.drawable.expression_cahan);
		map1.put("[菜刀]", R.drawable.expression_caidao);
		map1.put("[吃饭]", R.drawable.expression_chifan);
		map1.put("[捶地]", R.drawable.expression_chuidi);
		map1.put("[呲牙]", R.drawable.expression_ziya);
		map1.put("[大哭]", R.drawable.expression_daku);
		map1.put("[担心]", R.drawable.expression_danxin);
		map1.put("[淡定]", R.drawable.expression_danding);
		map1.put("[蛋糕]", R.drawable.expression_dangao);
		map1.put("[到点]", R.drawable.expression_daodian);
		map1.put("[得意]", R.drawable.expression_deyi);
		map1.put("[点头]", R.drawable.expression_diantou);
		map1.put("[顶个]", R.drawable.expression_ding);
		map1.put("[奋斗]", R.drawable.expression_fendou);
		
		map2.put("[愤怒]", R.drawable.expression_fennu);
		map2.put("[尴尬]", R.drawable.expression_ganga);
		map2.put("[给力]", R.drawable.expression_geili);
		map2.put("[鼓掌]", R.drawable.expression_guzhang);
		map2.put("[广播]", R.drawable.expression_guangbo);
		map2.put("[鬼脸]", R.drawable.expression_guilian);
		map2.put("[害怕]", R.drawable.expression_haipa);
		map2.put("[汗颜]", R.drawable.expression_hanyan);
		map2.put("[哼哼]", R.drawable.expression_hengheng);
		map2.put("[坏笑]", R.drawable.expression_huaixiao);
		
		map2.put("[惊讶]", R.drawable.expression_jingya);
		map2.put("[纠结]", R.drawable.expression_jiujie);
		map2.put("[咖啡]", R.drawable.expression_kafei);
		map2.put("[开心]", R.drawable.expression_kaixin);
		map2.put("[狂喜]", R.drawable.expression_kuangxi);
		map2.put("[困啊]", R.drawable.expression_kun);
		map2.put("[礼物]", R.drawable.expression_liwu);
		map2.put("[路过]", R.drawable.expression_luguo);
		map2.put("[玫瑰]", R.drawable.expression_meigui);
		map2.put("[喷血]", R.drawable.expression_pengxue);
		
		map2.put("[钱啊]", R.drawable.expression_qian);
		map2.put("[潜水]", R.drawable.expression_qianshui);
		map2.put("[强啊]", R.drawable.expression_qiang);
		// The third group starts here, in the middle of a visual block, so the blank lines do not
		// mark where one map ends.
		map3.put("[切啊]", R.drawable.expression_qie);
		map3.put("[拳击]", R.drawable.expression_quanji);
		map3.put("[弱啊]", R.drawable.expression_ruo);
		map3.put("[色啊]", R.drawable.expression_se);
		map3.put("[闪了]", R.drawable.expression_shan);
		map3.put("[生病]", R.drawable.expression_shengbing);
		map3.put("[胜利]", R.drawable.expression_shengli);
		
		map3.put("[失望]", R.drawable.expression_shiwang);
		map3.put("[示爱]", R.drawable.expression_shiai);
		map3.put("[衰啊]", R.drawable.expression_shuai);
		map3.put("[思考]", R.drawable.expression_sikao);
		map3.put("[调皮]", R.drawable.expression_tiaopi);
		map3.put("[音乐]", R.drawable.expression_yinyue);
		map3.put("[偷笑]", R.drawable.expression_touxiao);
		map3.put("[吐了]", R.drawable.expression_tu);
		map3.put("[挖鼻]", R.drawable.expression_wabi);
		map3.put("[委屈]", R.drawable.expression_weiqu);
		
		map3.put("[来了]", R.drawable.expression_laile);
		map3.put("[握手]", R.drawable.expression_woshou);
		map3.put("[无聊]", R.drawable.expression_wuliao);
		map3.put("[谢谢]", R.drawable.expression_xiexie);
		map3.put("[心碎]", R.drawable.expression_xinsui);
		map3.put("[噗嗤]", R.drawable.expression_puzi);

		map4.put("[夜晚]", R.drawable.expression_yewan);
		map4.put("[疑问]", R.drawable.expression_yiwen);
		map4.put("[郁闷]", R.drawable.expression_yumen);
		map4.put("[晕啊]", R.drawable.expression_yun);
		map4.put("[赞个]", R.drawable.expression_zan);
		
		map4.put("[早啊]", R.drawable.expression_zao);
		map4.put("[炸弹]", R.drawable.expression_zhadan);
		map4.put("[咒骂]", R.drawable.expression_zouma);
		map4.put("[猪头]", R.drawable.expression_zhutou);
		map4.put("[抓狂]", R.drawable.expression_zhuakuang);
		
		map4.put("[揍人]", R.drawable.expression_zhouren);
		map4.put("[足球]", R.drawable.expression_zuqiu);
	}

	/**
	 * Creates the instance on the first call and returns the same object afterwards, so all 81 map
	 * insertions happen only once.
	 */
	public static ExpressionStorage getInstance() {
		if (expressionStorage == null) {
			expressionStorage = new ExpressionStorage();
		}
		return expressionStorage;
	}

	/**
	 * Returns the stored map itself; a put or remove by a caller alters the shared table.
	 */
	public TreeMap<String, Integer> getMap1() {
		return map1;
	}

	public TreeMap<String, Integer> getMap2() {
		return map2;
	}

	public TreeMap<String, Integer> getMap3() {
		return map3;
	}

	public TreeMap<String, Integer> getMap4() {
		return map4;
	}
}

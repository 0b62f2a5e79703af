package com.melronia.gugubaby;

/**
 * 感觉统合能力测评问卷：大肌肉及平衡
 */
public class Tools2_3Activity extends Tools2_1Activity {
	@Override
	protected String getTitleText() {
		return "大肌肉及平衡";
	}

	@Override
	protected String[] getItems() {
		return new String[] { "走路容易跌倒或撞到东西", "单脚站立有困难", "上落楼梯动作笨拙", "不会或不敢踢球、踏三轮车", "不喜欢攀爬、荡秋千等活动",
				"转圈后特别容易头晕", "坐姿不正，容易东倒西歪", "俯卧时抬不起头和胸" };
	}
}

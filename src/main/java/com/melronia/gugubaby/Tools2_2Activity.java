package com.melronia.gugubaby;

/**
 * 感觉统合能力测评问卷：触觉
 */
public class Tools2_2Activity extends Tools2_1Activity {
	@Override
	protected String getTitleText() {
		return "触觉";
	}

	@Override
	protected String[] getItems() {
		return new String[] { "不喜欢别人触碰身体", "害怕洗头、洗脸或剪头发", "对衣服的质地特别挑剔", "喜欢咬指甲或吸吮手指", "对疼痛反应过于迟钝",
				"容易紧张、害羞，情绪不稳", "偏食、挑食严重", "不喜欢和别的孩子一起玩" };
	}
}

package com.melronia.gugubaby;

/**
 * 感觉统合能力测评问卷：本体感
 */
public class Tools2_4Activity extends Tools2_1Activity {
	@Override
	protected String getTitleText() {
		return "本体感";
	}

	@Override
	protected String[] getItems() {
		return new String[] { "穿衣、系鞋带等动作慢且笨拙", "手眼协调差，接球、穿珠子有困难", "做动作时用力过大或过小", "模仿别人的动作有困难",
				"写字、画画时握笔不稳", "常常打翻东西", "不喜欢跑、跳、爬等活动", "生活自理能力差，事事要人代劳" };
	}
}

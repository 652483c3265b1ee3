/*
 * Names one card to show: its type and the source row it was picked from.
 */
package com.cyvarix.clean.function.card;

public class CardItem {

    public int type; // 卡片类型
    public int source; // 来源卡片

    public CardItem(int type, int source) {
        this.type = type;
        this.source = source;
    }

}

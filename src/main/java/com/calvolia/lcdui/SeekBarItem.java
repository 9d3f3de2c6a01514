package com.calvolia.lcdui;

public class SeekBarItem extends Component implements ContentProvider {
}

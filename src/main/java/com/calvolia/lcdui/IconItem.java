package com.calvolia.lcdui;

public class IconItem extends Component {
}

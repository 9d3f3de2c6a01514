package com.calvolia.lcdui;

/**
 * A line of static text; script sets it through the title property (Component keeps the text).
 */
public class StaticItem extends Component {
}

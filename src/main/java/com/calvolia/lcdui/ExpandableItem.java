package com.calvolia.lcdui;

public class ExpandableItem extends Component {
}

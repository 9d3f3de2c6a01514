package com.calvolia.lcdui;

public class ItemBase extends Component {
}

package com.calvolia.lcdui;

public class ItemContainer extends Component {
}

package com.calvolia.lcdui;

public class TextLabel extends Component {
}

package com.calvolia.lcdui;

public class BackgroundStyle extends Component {
}

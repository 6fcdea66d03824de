/* Stand-in for the CUBA Platform's IFrame: the kinds of notification and message of a screen. */
package com.haulmont.cuba.gui.components;

public interface IFrame extends Component {
    enum NotificationType { TRAY, HUMANIZED }

    enum MessageType { CONFIRMATION }
}

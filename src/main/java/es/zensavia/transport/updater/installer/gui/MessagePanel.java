/*
 * Stacks a message label, a progress bar and a read-only, wrapping log text area inside a scroll
 * pane from top to bottom, each stretched to the panel width. Callers reach the components through
 * the getters. setBoldMessageFont switches the message label between its original font and a bold
 * version of it.
 */
package es.zensavia.transport.updater.installer.gui;

import java.awt.Font;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;

public class MessagePanel extends JPanel {
    /**
     * Both fonts are taken from messageLabel after initComponents creates it, so the constructor
     * must keep that order.
     */
    private final Font boldMessageFont;
    private final Font plainMessageFont;
    private JScrollPane logScrollPane;
    private JTextArea logTextArea;
    private JLabel messageLabel;
    private JProgressBar progressBar;

    public MessagePanel() {
        initComponents();
        Font font = messageLabel.getFont();
        // ORing in BOLD keeps any existing style: PLAIN (0) becomes BOLD (1), and ITALIC (2)
        // becomes BOLD|ITALIC (3).
        boldMessageFont = font.deriveFont(font.getStyle() | Font.BOLD);
        plainMessageFont = font;
    }

    private void initComponents() {
        messageLabel = new JLabel();
        progressBar = new JProgressBar();
        logScrollPane = new JScrollPane();
        logTextArea = new JTextArea();

        messageLabel.setText("Test");
        messageLabel.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);

        logTextArea.setEditable(false);
        logTextArea.setColumns(20);
        // Makes the log font two points larger than the default, so 12 becomes 14.
        logTextArea.setFont(logTextArea.getFont().deriveFont(logTextArea.getFont().getSize() + 2f));
        // Wrapping keeps long lines within the width, so the scroll pane mostly scrolls
        // vertically.
        logTextArea.setLineWrap(true);
        logTextArea.setRows(5);
        logScrollPane.setViewportView(logTextArea);

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(messageLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(progressBar, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(logScrollPane))
                                .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(messageLabel)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(progressBar, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(logScrollPane, GroupLayout.DEFAULT_SIZE, 97, Short.MAX_VALUE))
        );
    }


    public JTextArea getLogTextArea() {
        return logTextArea;
    }

    public JLabel getMessageLabel() {
        return messageLabel;
    }

    public JProgressBar getProgressBar() {
        return progressBar;
    }

    public JScrollPane getLogScrollPane() {
        return logScrollPane;
    }

    /**
     * Switches between the two fonts stored at construction, so repeated calls never add bold on
     * top of bold.
     */
    public void setBoldMessageFont(boolean bold) {
        if (bold) {
            messageLabel.setFont(boldMessageFont);
        }
        else {
            messageLabel.setFont(plainMessageFont);
        }
    }
}

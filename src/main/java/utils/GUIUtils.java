/*
 * Builds small Swing panels: a left-aligned wrapper, a panel with a titled etched border
 * optionally placed beside a component, and a helper that moves one component to another's
 * location.
 */
package utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * Utitlities that deal with JComponent
 */
public class GUIUtils {

    private GUIUtils() {
    }

    public static JPanel wrapLeft(Component comp) {
        JPanel combo = new JPanel(new FlowLayout(FlowLayout.LEFT));
        combo.add(comp);
        return combo;
    }

    /**
     * With comp null the titled panel itself is returned; otherwise comp and the titled panel sit
     * side by side in a horizontal box, pinned to the top of an outer panel, and that outer panel
     * is returned.
     */
    public static JPanel niceTitlePanel(String title, Component comp) {
        JPanel paleta = new JPanel(new BorderLayout());
        paleta.setOpaque(false);

        Font f = UIManager.getFont("Label.font");
        // Eight pixels of empty space sit above a left-justified title drawn in the label font in
        // dark gray.
        paleta.setBorder(BorderFactory.createCompoundBorder(new EmptyBorder(8, 0, 0, 0),
                new TitledBorder(new CustomEtchedBorder(true, false, false, false),
                title, javax.swing.border.TitledBorder.LEFT,
                javax.swing.border.TitledBorder.DEFAULT_POSITION, f, Color.darkGray)));

        if (comp != null) {
            JPanel combo = new JPanel(new BorderLayout());
            JPanel derecha = new JPanel();
            derecha.setLayout(new BoxLayout(derecha, BoxLayout.X_AXIS));
            // NORTH keeps the row at its preferred height rather than stretching to fill combo.
            combo.add(derecha, BorderLayout.NORTH);

            derecha.add(comp);
            derecha.add(paleta);
            // Dark gray matches the title colour.
            comp.setForeground(Color.darkGray);
            return combo;
        }

        return paleta;
    }

    public static void copyPosition(JComponent parent, JComponent child) {
        // Only the location is copied; the child's size is left unchanged.
        child.setLocation((int) parent.getLocation().getX(), (int) parent.getLocation().getY());
    }
}

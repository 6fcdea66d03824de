/*
 * Stand-in for the CUBA Platform's WindowManager: the host that opens screens. A screen is found
 * by id in the registry web-screens.xml on the class path, and its descriptor names the
 * controller, the datasources and the components. Opening one creates them, injects the
 * controller's @Inject fields by name and @Named fields by "component.part", calls init, gives an
 * editor its item, loads the collection datasources and calls ready.
 */
package com.haulmont.cuba.gui;

import com.haulmont.cuba.core.entity.StandardEntity;
import com.haulmont.cuba.gui.components.AbstractEditor;
import com.haulmont.cuba.gui.components.AbstractWindow;
import com.haulmont.cuba.gui.components.Button;
import com.haulmont.cuba.gui.components.CheckBox;
import com.haulmont.cuba.gui.components.DateField;
import com.haulmont.cuba.gui.components.Field;
import com.haulmont.cuba.gui.components.TreeTable;
import com.haulmont.cuba.gui.components.actions.EditAction;
import com.haulmont.cuba.gui.components.actions.RemoveAction;
import com.haulmont.cuba.gui.data.CollectionDatasource;
import com.haulmont.cuba.gui.data.Datasource;
import com.haulmont.cuba.gui.data.HierarchicalDatasource;

import java.beans.PropertyDescriptor;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds a screen from its descriptor XML and keeps open screens only on a stack that
 * getActiveWindow reads. Closing just drops a screen from that stack and prints a line.
 */
public class WindowManager {
    public enum OpenType { THIS_TAB, DIALOG }

    private final Deque<AbstractWindow> windows = new ArrayDeque<>();

    public AbstractWindow openWindow(String screenId, OpenType openType) {
        return open(screenId, openType, null);
    }

    public AbstractWindow openEditor(String screenId, StandardEntity item, OpenType openType) {
        return open(screenId, openType, item);
    }

    /** The screen opened last and not closed yet. */
    public AbstractWindow getActiveWindow() {
        return windows.peek();
    }

    public void close(AbstractWindow window, String actionId) {
        windows.remove(window);
        System.out.println("Closed " + window.getClass().getSimpleName() + " with " + actionId);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private AbstractWindow open(String screenId, OpenType openType, StandardEntity item) {
        System.out.println("Open " + screenId + " as " + openType);
        try {
            Element root = descriptor(screenId);
            AbstractWindow window = (AbstractWindow) Class.forName(root.getAttribute("class"))
                    .getDeclaredConstructor().newInstance();
            Map<String, Object> parts = new HashMap<>();
            NodeList elements = root.getElementsByTagName("*");
            for (int i = 0; i < elements.getLength(); i++) {
                Element element = (Element) elements.item(i);
                String id = element.getAttribute("id");
                Element owner = owner(element);
                // In this stub, any tag not listed here yields no part. A controller field
                // injected for such a component is set to null, where CUBA would inject the
                // component.
                Object part = switch (element.getTagName()) {
                    case "datasource" -> new Datasource(entityClass(element));
                    case "collectionDatasource" -> new CollectionDatasource(entityClass(element), query(element));
                    case "hierarchicalDatasource" -> new HierarchicalDatasource(entityClass(element), query(element),
                            element.getAttribute("hierarchyProperty"));
                    case "treeTable" -> new TreeTable((HierarchicalDatasource) parts.get(element.getAttribute("datasource")));
                    case "action" -> "edit".equals(id)
                            ? new EditAction((TreeTable) parts.get(owner.getAttribute("id")), window)
                            : new RemoveAction((TreeTable) parts.get(owner.getAttribute("id")));
                    case "field" -> field((Datasource) parts.get(owner.getAttribute("datasource")), element);
                    case "button" -> new Button(window, element.getAttribute("invoke"));
                    default -> null;
                };
                if (part != null) {
                    parts.put(owner == null ? id : owner.getAttribute("id") + "." + id, part);
                }
            }
            for (Class<?> type = window.getClass(); type != AbstractWindow.class; type = type.getSuperclass()) {
                for (java.lang.reflect.Field field : type.getDeclaredFields()) {
                    Named named = field.getAnnotation(Named.class);
                    if (named != null || field.isAnnotationPresent(Inject.class)) {
                        field.setAccessible(true);
                        field.set(window, parts.get(named != null ? named.value() : field.getName()));
                    }
                }
            }
            window.setup(this, parts);
            // CUBA passes the parameters the screen was opened with; this stub has no way to pass
            // any and always gives an empty map.
            window.init(new HashMap<>());
            if (item != null) {
                ((AbstractEditor) window).setItem((Datasource) parts.get(root.getAttribute("datasource")), item);
            }
            for (Object part : parts.values()) {
                if (part instanceof CollectionDatasource datasource) {
                    datasource.refresh();
                }
            }
            window.ready();
            windows.push(window);
            return window;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(screenId, e);
        }
    }

    private static Element descriptor(String screenId) throws Exception {
        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        ClassLoader loader = WindowManager.class.getClassLoader();
        NodeList screens = builder.parse(loader.getResourceAsStream("web-screens.xml")).getElementsByTagName("screen");
        for (int i = 0; i < screens.getLength(); i++) {
            Element screen = (Element) screens.item(i);
            if (screen.getAttribute("id").equals(screenId)) {
                return builder.parse(loader.getResourceAsStream(screen.getAttribute("template"))).getDocumentElement();
            }
        }
        throw new IllegalArgumentException("No screen " + screenId);
    }

    /** The nearest enclosing element with an id: the component that an action or a field is part of. */
    private static Element owner(Element element) {
        for (Node node = element.getParentNode(); node instanceof Element parent; node = node.getParentNode()) {
            if (parent.hasAttribute("id")) {
                return parent;
            }
        }
        return null;
    }

    private static Class<?> entityClass(Element element) throws ClassNotFoundException {
        return Class.forName(element.getAttribute("class"));
    }

    private static String query(Element element) {
        return element.getTextContent().trim();
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static Field field(Datasource datasource, Element element) throws Exception {
        String property = element.getAttribute("id");
        Class<?> type = new PropertyDescriptor(property, datasource.getEntityClass()).getPropertyType();
        // Only Date and Boolean properties get a special field here; for other types, such as
        // entity references, CUBA chooses other field kinds as well.
        Field field = type == Date.class ? new DateField(datasource, property)
                : type == Boolean.class ? new CheckBox(datasource, property) : new Field(datasource, property);
        field.setEditable(!"false".equals(element.getAttribute("editable")));
        return field;
    }
}

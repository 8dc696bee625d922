/*
 * Builds and updates a tree of native UI components from node objects supplied by a QuickJS
 * engine, keyed by string ids. The parse, diff and set methods read the JS objects on the calling
 * thread, turn them into Java maps and register components right away. Work on the views
 * themselves (init, mounting, applying props, styles and events, creation callbacks) is queued as
 * runnables through DataStreamScheduler. JS objects taken from a node are released once converted,
 * and the page lifecycle functions read from the root node are called and released here. The
 * destroyed flag set by onDestroy makes the later create, prop and style entry points release
 * their input and return.
 */
package com.milelio.core.ui;

import android.graphics.Color;
import android.util.Log;
import android.view.View;

import com.milelio.common.log.MaxUILogger;
import com.milelio.core.Component;
import com.milelio.core.ComponentLayout;
import com.milelio.core.ComponentManager;
import com.milelio.core.MaxUIConfiguration;
import com.milelio.core.MaxUIContext;
import com.milelio.core.MaxUIInstance;
import com.milelio.core.engine.DataStreamScheduler;
import com.milelio.core.engine.MaxHandler;
import com.milelio.core.engine.ObjectUtils;
import com.milelio.core.monitor.MaxExceptionMonitor;
import com.milelio.core.monitor.MaxPerformance;
import com.milelio.core.page.MaxSPAWindow;
import com.whl.quickjs.wrapper.JSArray;
import com.whl.quickjs.wrapper.JSFunction;
import com.whl.quickjs.wrapper.JSObject;
import com.whl.quickjs.wrapper.QuickJSException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance per MaxUIContext. Its public fields are also read from outside, as handlerCreate
 * does through a parent instance's elementManager.
 */
public final class MaxElementManager {

  public static final String TAG = "MAX.DOM";

  public static final int UNDER_ACTIVITY = 0;
  public static final int UNDER_DIALOG = 1;

  public Component rootComponent;
  /**
   * Main id-to-component registry. Components parsed through the five-argument parseElement
   * overload land here, and getComponentById looks here first.
   */
  public final Map<String, Component<? extends View>> componentMap = new HashMap<>();
  /**
   * Despite its name this is a list. getComponentById asks each entry, in order, for a child with
   * the wanted id when the main map has no match.
   */
  public final List<Component<? extends View>> subComponentMap = new ArrayList<>();
  /**
   * JS functions read from the root node. They are called on every resume or pause, and released
   * in execOnUnload.
   */
  public JSFunction onShow;
  public JSFunction onHide;
  private JSFunction onReady;
  private JSFunction onUnload;

  /**
   * Source of ids for nodes that carry none. It is post-decremented, so successive generated ids
   * are "0", "-1", "-2" and so on.
   */
  public int ids = 0;
  public boolean destroyed;
  public MaxSPAWindow spa;


  /**
   * Both counters start at -1 and are used only by parseElementForListMarker. They are reset to -1
   * each time the two counts meet.
   */
  private int elementCount = -1;
  private int componentCount = -1;

  /**
   * The two handlers are passed to every component created here.
   */
  private final MaxUIContext tinyContext;
  private final MaxUIInstance instanceContext;
  private final MaxHandler engineHandler;
  private final MaxHandler uiHandler;

  public MaxElementManager(MaxUIContext context) {
    this.tinyContext = context;
    this.instanceContext = context.getInstanceContext();
    this.engineHandler = instanceContext.getEngineHandler();
    this.uiHandler = instanceContext.getUIHandler();
  }

  /**
   * Order matters. Setting destroyed first makes later handler calls bail out. The map is copied
   * and cleared, then JS-side teardown runs synchronously, then onUnload runs, and only then is
   * the view-side onDestroy posted to the UI handler. Only components in componentMap are torn
   * down; entries in subComponentMap are not touched.
   */
  public void onDestroy() {
    destroyed = true;

    // The snapshot is what the posted UI loop iterates, since componentMap is already empty by the
    // time it runs.
    ArrayList<Component> components = new ArrayList<>(componentMap.values());
    componentMap.clear();
    for (Component component : components) {
      component.onDestroyInJSThread();
    }

    execOnUnload();

    uiHandler.post(() -> {
      for (Component component : components) {
        component.onDestroy();
      }
    });
  }

  /**
   * Entry point for building the page. The root node is parsed with no parent layout, layer 0 and
   * isChild true into componentMap. The lifecycle functions are then read and the node released.
   * onReady is called, and onLoaded plus optional debug collection are queued.
   */
  public void handlerCreate(JSObject node) {

    // The node is released even when refused, so its JS reference is not kept alive.
    if(destroyed){
      if (node != null) {
        node.release();
      }
      MaxUILogger.e("destroy call create");
      return;
    }

    int session = MaxPerformance.beginSession("MaxUIAndroid.create", "Dom");
    try {
      parseElement(node, null, 0, true, new ComponentCreated() {
        @Override
        public void onCreateBefore(Component<? extends View> component) {

        }

        @Override
        public void onCreated(Component<? extends View> component) {
          // Runs inside the queued creation runnable, so rootComponent keeps its previous value
          // until that runnable executes.
          rootComponent = component;

          if (instanceContext.isReleased()) return;
          Map<String, Object> styles = component.getStyles();
          // White is applied only when none of the three background style keys is set. For
          // example, a root styled with backgroundImage keeps its image and gets no white fill.
          boolean hasBackground = styles.get("backgroundColor") != null || styles.get("background") != null || styles.get("backgroundImage") != null;
          if (!hasBackground) {
            component.setBackgroundColor(Color.WHITE);
          }

          instanceContext.setRootComponent(component);
        }

        @Override
        public void onCreatedDone(Component<? extends View> component) {

        }
      });

      // The properties are read after parseElement and before release, because the node object is
      // unusable once released.
      this.onReady = (JSFunction) node.getProperty("onReady");
      this.onUnload = (JSFunction) node.getProperty("onUnload");
      this.onShow = (JSFunction) node.getProperty("onShow");
      this.onHide = (JSFunction) node.getProperty("onHide");
      node.release();
    } catch (Exception e) {
      // Any exception, cast failures included, is only printed. execOnReady and the queued
      // onLoaded still run afterwards.
      e.printStackTrace();
    }

    // onReady is called synchronously on this thread, while onLoaded below goes through the
    // scheduler queue.
    execOnReady();
    DataStreamScheduler.handler(()->{
      instanceContext.onLoaded();
      MaxUIConfiguration configuration=MaxUIConfiguration.getInstance();

      // Only when tree collection is enabled and a parent instance has an attached SPA window is
      // this page's root info added under "children" to that window's debug data.
      if(configuration.isCollectComponentTreeInfoEnable()){
        MaxUIInstance parentInstance= instanceContext.getParentInstance();
        if(parentInstance!=null){
          MaxSPAWindow window=parentInstance.elementManager.getSpa();
          if(window!=null){
            ((Component) window).collectDebugData("children", Collections.singletonList(rootComponent.getComponentInfo()));
          }
        }
      }
    });
    MaxPerformance.endSession(session);
  }

  /**
   * Handles data delivered later for an existing element. If key is "children" and the target is
   * an auto-mounting layout, each JSObject in nodes becomes a new child component. Any other key
   * is treated as a prop value for the target.
   */
  public void handlerLazyLoadElement(String id, String key, JSArray nodes) {

    if(destroyed){
      nodes.release();
      return;
    }

    int session = MaxPerformance.beginSession("lazyLoadElement:"+id, "DOM");

    Component componentById = getComponentById(id);
    if ("children".equals(key)
        && componentById instanceof ComponentLayout
        && ((ComponentLayout) componentById).autoMountChild()
    ) {
      int length = nodes.length();
      ComponentLayout layout = (ComponentLayout) componentById;
      Map<String, Component<? extends View>> componentMap = componentById.getComponentMap();
      // Children sit one layer below their new parent. For example, a target at layer 2 gets
      // children at layer 3.
      int layer = componentById.getLayer() + 1;
      for (int i = 0; i < length; i++) {
        Object node = nodes.get(i);
        if (node instanceof JSObject) {
          JSObject child = (JSObject) node;
          // This goes through the six-argument overload with isChild false, so the queued runnable
          // does not mount the child itself. The callback's layout.add mounts it instead, after
          // props and styles are applied and before onComponentAdded. The child is also recorded
          // through addElementNode and put into the target's own component map.
          parseElement(child, componentMap, layout, layer, false, new ComponentCreated() {
            @Override
            public void onCreateBefore(Component<? extends View> component) {
            }

            @Override
            public void onCreated(Component<? extends View> component) {
              layout.add(component);
            }

            @Override
            public void onCreatedDone(Component<? extends View> component) {
            }
          });
          child.release();

          // The parent's onComponentAdded is queued only when the last entry is a JSObject. It is
          // submitted after every child creation runnable above.
          if(i== (length-1)){
            DataStreamScheduler.handler(()->componentById.onComponentAdded());
          }
        }
      }
    } else {
      // JS-thread handling gets the first chance at the value. Only if it declines is the array
      // converted to a map and queued for the component.
      boolean propSetSuccess = MaxPropsParse.propInJSThread(componentById, key, nodes);
      if(propSetSuccess){
        MaxPerformance.endSession(session);
        return;
      }
      DataStreamScheduler.handler(componentById, key, ObjectUtils.toMap(nodes));
    }

    MaxPerformance.endSession(session);
  }

  /**
   * Same guard pattern as handlerCreate. A JSObject value is released and false is returned once
   * destroyed. Otherwise setProp is timed and logged.
   */
  public Boolean handlerProp(String id, final String key, final Object value) {
    if(destroyed){
      if (value instanceof JSObject) {
        ((JSObject) value).release();
      }
      MaxUILogger.e("destroy call setProp");
      return false;
    }

    int startProfile = MaxPerformance.beginSession(id + " setProp " + key, "Prop Set");
    boolean isSuccess = setProp(id, key, value, true);
    MaxPerformance.endSession(startProfile);
    MaxUILogger.d(TAG, "setProp: id: " + id + ", key: " + key + " success: " + isSuccess);
    return isSuccess;
  }

  /**
   * Mirror of handlerProp that routes to setStyle.
   */
  public Boolean handlerSetStyle(String id, final String styleKey, final Object value) {
    if(destroyed){
      if (value instanceof JSObject) {
        ((JSObject) value).release();
      }
      MaxUILogger.e("destroy call setStyle");
      return false;
    }
    int startProfile = MaxPerformance.beginSession(id + " setStyle " + styleKey, "Prop Set");
    boolean isSuccess = setStyle(id, styleKey, value, true);
    MaxPerformance.endSession(startProfile);
    MaxUILogger.d(TAG, "setStyle: id: " + id + ", key: " + styleKey + ", success: " + isSuccess);
    return isSuccess;
  }

  /**
   * Returns false only when the id resolves to no component. After that, either MaxPropsParse
   * handles the prop on the JS thread, or the value is converted and queued for the component, and
   * true is returned either way.
   */
  public boolean setProp(String id, String key, Object value, boolean shouldJSONParse) {
    Component componentById = getComponentById(id);
    if (componentById == null) {
      MaxUILogger.e(TAG , "setProp id not found:" + id);
      return false;
    }

    int session = MaxPerformance.beginSession("propInJSThread:"+id, "Prop Set");
    boolean success = MaxPropsParse.propInJSThread(componentById, key, value);
    if(success){
      MaxPerformance.endSession(session);
      return true;
    }
    MaxPerformance.endSession(session);

    Object entity = value;
    // A JSArray becomes a Java array and a plain JSObject a map. A JSFunction is also a JSObject,
    // so it is excluded explicitly and passed through unconverted.
    if (value instanceof JSArray) {
      int startProfile = MaxPerformance.beginSession("multilayer:"+id, "Prop Set");
      entity = ((JSArray) value).toArray();
      MaxPerformance.endSession(startProfile);
    } else if (value instanceof JSObject && !(value instanceof JSFunction)) {
      entity = ((JSObject) value).toMap();
    }

    DataStreamScheduler.handler(componentById,key,entity);

    return true;
  }

  /**
   * Same flow as setProp. The queued work is wrapped in a SchedulerRunnable whose obsolete check
   * is delegated to DataStreamScheduler.isObsoleteTask for this component.
   */
  public boolean setStyle(String id, String key, Object value, boolean shouldJSONParse) {
    Component componentById = getComponentById(id);
    if (componentById == null) {
      MaxUILogger.e(TAG , "setStyle id not found:" + id);
      return true;
    }

    boolean success = MaxPropsParse.styleInJSThread(componentById, key, value);
    if(success){
      return true;
    }

    Object entity = value;
    if (value instanceof JSArray) {
      entity = ((JSArray) value).toArray();
    } else if (value instanceof JSObject && !(value instanceof JSFunction)) {
      entity = ((JSObject) value).toMap();
    }

    // An effectively-final copy is needed because entity is reassigned above and the anonymous
    // class captures it.
    Object finalValue = entity;
    DataStreamScheduler.handler(new DataStreamScheduler.SchedulerRunnable() {
      @Override
      public boolean isObsoleteTask() {
        return DataStreamScheduler.isObsoleteTask(componentById);
      }

      @Override
      public void run() {
        MaxPropsParse.style(componentById, key, finalValue);
      }
    });

    return true;
  }

  /**
   * Each array entry is an object with id, key, value and isProp fields, dispatched to setProp or
   * setStyle. Entries that are not JSObjects are skipped. Each entry is released after dispatch,
   * and the array is released at the end.
   */
  public void batch(final JSArray styleProps) {
    final int length = styleProps.length();

    for (int i = 0; i < length; i++) {
      Object value = styleProps.get(i);
      if (value instanceof JSObject) {
        JSObject data = (JSObject) value;
        String id = (String) data.getProperty("id");
        String key = (String) data.getProperty("key");
        Object _value = data.getProperty("value");
        boolean isProp = (boolean) data.getProperty("isProp");

        if (isProp) {
          setProp(id, key, _value, false);
        } else {
          setStyle(id, key, _value, false);
        }
        data.release();
      }
    }

    styleProps.release();
  }

  /**
   * 根据id获取组件
   *
   * @param id id
   * @return Component
   */
  private Component getComponentById(String id) {
    // The direct map is checked first, then each sub-component through isMyChild in list order.
    // The first match wins, and null means no component owns the id.
    Component componentById = componentMap.get(id);
    if(componentById!=null) return componentById;

    for (Component subComponent : subComponentMap) {
      Component myChild = subComponent.isMyChild(id);
      if (myChild != null) return myChild;
    }
    return null;
  }

  /**
   * Wraps the root's component info in a one-element list.
   */
  public List<Map> getRootComponent() {
    List<Map> res = new ArrayList<>();
    res.add(rootComponent.getComponentInfo());
    return res;
  }


  // Handle sub page
  public synchronized void attachSubPage(MaxSPAWindow spa) {
    this.spa = spa;
  }
  /**
   * Clears the attached window regardless of which window is passed in.
   */
  public synchronized void detachSubPage(MaxSPAWindow spa) {
    this.spa = null;
  }
  public MaxSPAWindow getSpa() {
    return this.spa;
  }
  /**
   * Reloads the attached sub page, if any. The call runs under the same lock as attach and detach.
   */
  public synchronized void loadSpa() {
    if (this.spa != null) {
      spa.reload();
    }
  }

  /**
   * onReady is released and cleared only after a successful call, so later calls do nothing. If
   * the call throws, the exception goes to the monitor and the function is kept.
   */
  private void execOnReady() {
    int session = MaxPerformance.beginSession("onReady", "Lifecycle");
    if (this.onReady != null) {
      try {
        this.onReady.callVoid();
        this.onReady.release();
        this.onReady = null;
      } catch (Exception e) {
        MaxExceptionMonitor.onException(e);
      }
    }
    MaxPerformance.endSession(session);
  }

  /**
   * onUnload is called and released. onHide and onShow are only released, never called, so later
   * resume or pause calls find them null.
   */
  private void execOnUnload() {
    try {
      int session = MaxPerformance.beginSession("onUnload", "Lifecycle");

      if (this.onUnload != null) {
        this.onUnload.callVoid();
        this.onUnload.release();
        this.onUnload = null;
      }

      if (this.onHide != null) {
        this.onHide.release();
        this.onHide = null;
      }

      if (this.onShow != null) {
        this.onShow.release();
        this.onShow = null;
      }

      MaxPerformance.endSession(session);

    } catch (Exception e) {
      MaxExceptionMonitor.onException(e);
    }
  }

  /**
   * Unlike onReady, onShow is kept after the call so it fires on every resume. It is skipped once
   * destroyed.
   */
  private void execOnShow() {
    if (this.onShow != null  && !destroyed) {
      try {
        this.onShow.callVoid();
      } catch (Exception e) {
        MaxExceptionMonitor.onException(e);
      }
    }
  }

  private void execOnHide() {
    if (this.onHide != null  && !destroyed) {
      try {
        this.onHide.callVoid();
      } catch (Exception e) {
        MaxExceptionMonitor.onException(e);
      }
    }
  }

  /**
   * onResume and onPause forward host lifecycle events to the JS onShow and onHide functions.
   */
  public void onResume() {
    execOnShow();
  }
  public void onPause() {
    execOnHide();
  }

  /**
   * Passes isDynamicComponent false, so a non-null layout always records the new component through
   * addElementNode.
   */
  public void parseElement(JSObject nodeRef, Map<String, Component<? extends View>> componentMap,
                           ComponentLayout layout, int layer, boolean isChild, ComponentCreated callback) {
    parseElement(nodeRef, componentMap, layout, layer, false, isChild, callback);
  }

  /**
   * Parses into this manager's own componentMap, with idx used as the layer.
   */
  public void parseElement(JSObject nodeRef, ComponentLayout<?> layout, int idx, boolean isChild,ComponentCreated callback) {
    parseElement(nodeRef, componentMap, layout, idx, isChild, callback);
  }

  /**
   * Work is split by thread. On the calling thread, the node is read, the component built and
   * configured, JS-side props initialised, the component registered, and children recursed. The
   * queued runnable does init, mounting, applying props, styles, events and condition,
   * onViewCreated, and the onCreated callback. Children are submitted after their parent, so their
   * runnables are queued behind it.
   */
  public void parseElement(JSObject nodeRef, Map<String, Component<? extends View>> componentMap,
                           ComponentLayout layout, int layer, boolean isDynamicComponent, boolean isChild,
                           ComponentCreated callback) {
    String id = (String) nodeRef.getProperty("id");

    if (id == null) {
      // A node without an id gets the current counter value, then the counter drops. For example,
      // the first two anonymous nodes become "0" and "-1".
      id = String.valueOf(ids--);
    }

    int nativeSession = MaxPerformance.beginSession("parseElement:" + id, "dom");

    // String.valueOf turns a missing name into the text "null" rather than a null reference.
    String name = String.valueOf(nodeRef.getProperty("name"));
    String type = (String) nodeRef.getProperty("type");
    Object condition = nodeRef.getProperty("condition");
    JSObject props = (JSObject) nodeRef.getProperty("props");
    JSObject style = (JSObject) nodeRef.getProperty("style");
    JSObject eventMap = (JSObject) nodeRef.getProperty("eventMap");

    // props is kept alive until the end of the method because initPropsInJSThread still needs it.
    // style and eventMap are released right after conversion.
    Map<String, Object> propMap = ObjectUtils.toMap(props);
    Map<String, Object> eventMapInfo = ObjectUtils.toFunctionMap(eventMap, instanceContext);
    if (eventMap != null) {
      eventMap.release();
    }

    Map<String, Object> stylesMap = ObjectUtils.toMap(style);
    if (style != null) {
      style.release();
    }

    // mapToNativeComponent throws QuickJSException when type is not a String, which aborts the
    // whole parse.
    Component<?> component = ComponentManager.get(mapToNativeComponent(type, propMap, id));
    component.setEngineHandler(engineHandler);
    component.setUIHandler(uiHandler);
    component.setEventMap(eventMapInfo);
    // The element-node list keeps children in index order. diff and parseElementForListDiff later
    // pair new child nodes with components by that index.
    if (layout != null && !isDynamicComponent) {
      layout.addElementNode(component);
    }

    component.setName(name);
    component.setType(type);
    component.setParent(layout);
    component.setLayer(layer);
    component.setMaxUIContext(this.tinyContext);
    component.initInJSThread();
    component.setProps(propMap);
    component.setStyles(stylesMap);
    component.setId(id);
    component.setComponentMap(componentMap);

    // onCreateBefore runs synchronously before anything is queued, while onCreated runs later
    // inside the runnable.
    if (callback != null) callback.onCreateBefore(component);

    // These effectively-final copies exist for the lambda, since id may have been reassigned
    // above.
    Component<?> finalComponent = component;
    String finalId = id;

    DataStreamScheduler.handler(() -> {
      int session = MaxPerformance.beginSession("Component.init:"+finalId, "Component");

      finalComponent.init();

      if (layout != null) {
        // A component is mounted only when it needs mounting and isChild is true. A component that
        // does not need mounting only contributes debug info, and only when collection is enabled.
        if (finalComponent.isNeedMount()) {
          if (isChild) {
            layout.add(finalComponent);
          }
        } else {
          //收集调试信息
          if(MaxUIConfiguration.getInstance().isCollectComponentTreeInfoEnable()){
            layout.addComponentToComponentInfo(finalComponent.getComponentInfo());
          }
        }
      }

      MaxPropsParse.initProps(finalComponent, propMap);
      MaxPropsParse.styles(finalComponent, stylesMap);
      MaxPropsParse.events(finalComponent, eventMapInfo);
      MaxPropsParse.prop(finalComponent, "condition", condition);
      finalComponent.onViewCreated();

      MaxPerformance.endSession(session);

      if (callback != null) {
        callback.onCreated(finalComponent);
      }

      if(layout!=null){
        finalComponent.onComponentAdded();
      }
    });

    // Runs on the calling thread after the creation runnable has been submitted, while the props
    // JSObject is still alive.
    if (props != null) {
      MaxPropsParse.initPropsInJSThread(component, nodeRef, props);
    }

    // With a null map the component is not registered, so no id lookup through a map will find it.
    if (componentMap != null) {
      componentMap.put(id, component);
    }

    if (component instanceof ComponentLayout) {
      ComponentLayout<?> componentLayout = ((ComponentLayout) component);

      if (componentLayout.autoMountChild()) {
        JSObject childrenNode = (JSObject) nodeRef.getProperty("children");
        if (childrenNode instanceof JSArray) {
          JSArray children = (JSArray) childrenNode;
          int length = children.length();
          for (int i = 0; i < length; i++) {
            Object item = children.get(i);
            if (item instanceof JSObject) {
              JSObject child = (JSObject) item;
              // Each child uses its index as its layer, so the third child gets layer 2. It is
              // passed isChild true, so its runnable mounts it, and no callback.
              parseElement(child, componentMap, componentLayout, i, true, null);
              child.release();
            }
          }
          childrenNode.release();
        }

        Component componentTemp = component;
        // onChildAllAdded is submitted after every descendant's creation runnable has been queued.
        DataStreamScheduler.handler(()->((ComponentLayout)componentTemp).onChildAllAdded());
      }
    }

    // Fires once the whole subtree has been walked on this thread. The queued view work may not
    // have run yet.
    if (callback != null) {
      callback.onCreatedDone(component);
    }

    if (props != null) {
      props.release();
    }

    MaxPerformance.endSession(nativeSession);
  }

  public Component rootComponent() {
    return rootComponent;
  }

  /**
   * True when the given position equals the view holder's current absolute adapter position.
   */
  private static boolean isCurrentPositionEqualsViewHolderLayoutPosition(
      int layer, ListAdapterInterface listAdapterInterface) {
    return layer == listAdapterInterface.getAbsoluteAdapterPosition();
  }

  /**
   * Rebinds an existing component subtree to a new node when a list item is reused, without
   * creating components. It returns early, untouched, if the holder now sits at another position.
   * Children are paired with existing element nodes by index, and every level re-checks the same
   * position.
   */
  public void parseElementForListDiff(JSObject nodeRef, Component<?> component,
                                      Map<String, Component<? extends View>> componentMap, int layer, ComponentCreated callback,
                                      ListAdapterInterface listAdapterInterface, int position) {
    if (!isCurrentPositionEqualsViewHolderLayoutPosition(position, listAdapterInterface)) {
      return;
    }

    // The old id is kept when the node has none.
    String id = component.getId();
    String nodeId = nodeRef.getString("id");
    if (nodeId != null) {
      id = nodeId;
    }

    int nativeSession = MaxPerformance.beginSession("ListDiff:" + id , "dom");

    Object condition = nodeRef.getProperty("condition");
    // A missing or false condition queues only the condition and stops. For example, condition
    // false hides the item without reading its props, style or children.
    if (condition == null || (condition instanceof Boolean && !(boolean) condition)) {
      DataStreamScheduler.handler(component,"condition",condition);
      MaxPerformance.endSession(nativeSession);
      return;
    }

    JSObject props = (JSObject) nodeRef.getProperty("props");
    final Map<String, Object> propMap = ObjectUtils.toMap(props);

    JSObject style = (JSObject) nodeRef.getProperty("style");
    final Map<String, Object> stylesMap = ObjectUtils.toMap(style);
    if (style != null) {
      style.release();
    }

    JSObject eventMap = (JSObject) nodeRef.getProperty("eventMap");
    final Map<String, Object> eventMapInfo = ObjectUtils.toFunctionMap(eventMap, instanceContext);
    if (eventMap != null) {
      eventMap.release();
    }

    // The id changes on this thread before the queued prop work runs.
    component.setId(id);

    DataStreamScheduler.handler(()->{
      MaxPropsParse.initProps(component,propMap);
      MaxPropsParse.styles(component,stylesMap);
      MaxPropsParse.events(component,eventMapInfo);
      MaxPropsParse.prop(component, "condition", condition);
      if (callback != null) {
        callback.onCreated(component);
      }
    });

    if(props!=null){
      MaxPropsParse.initPropsInJSThread(component, nodeRef, props);
    }

    if (componentMap != null) {
      componentMap.put(id, component);
    }

    if (component instanceof ComponentLayout) {
      ComponentLayout<?> componentLayout = ((ComponentLayout<?>) component);

      if (componentLayout.autoMountChild()) {
        JSObject childrenNode = (JSObject) nodeRef.getProperty("children");
        if (childrenNode instanceof JSArray) {
          JSArray children = (JSArray) childrenNode;
          int length = children.length();
          for (int i = 0; i < length; i++) {
            Object item = children.get(i);
            if (item instanceof JSObject) {
              // Only children that have a matching component at the same index are rebound. Extra
              // child nodes are just released.
              if (componentLayout.getElementNode() != null && i < componentLayout.getElementNode().size()
                  && componentLayout.getElementNode().get(i) != null) {
                parseElementForListDiff((JSObject) item, componentLayout.getElementNode().get(i),
                    componentMap, i, null, listAdapterInterface, position);
              }

              ((JSObject)item).release();
            }
          }
          childrenNode.release();
        }
      }
    }

    if (callback != null) {
      callback.onCreatedDone(component);
    }

    if (props != null) {
      props.release();
    }

    component.reset();

    MaxPerformance.endSession(nativeSession);
  }

  /**
   * Builds a component tree for a native list template. Every node parsed raises elementCount on
   * this thread, and every creation runnable raises componentCount. When the counts meet,
   * nativeListDiffCallback.onCreatedDone gets nativeRecyclerView and both counters return to -1.
   * For example, a root with two children takes elementCount from -1 to 2, and the third runnable
   * to run brings componentCount to 2 and fires the callback.
   */
  public void parseElementForListMarker(JSObject nodeRef, Map<String, Component<? extends View>> componentMap,
                                        ComponentLayout layout, ComponentLayout nativeRecyclerView,
                                        int layer, boolean isChild, ComponentCreated callback, ComponentCreated nativeListDiffCallback) {
    String id = (String) nodeRef.getProperty("id");

    if (id == null) {
      id = String.valueOf(ids--);
    }

    int nativeSession = MaxPerformance.beginSession("parseElement:" + id, "dom");

    String type = (String) nodeRef.getProperty("type");
    Object condition = nodeRef.getProperty("condition");
    JSObject props = (JSObject) nodeRef.getProperty("props");
    JSObject style = (JSObject) nodeRef.getProperty("style");

    Map<String, Object> propMap = ObjectUtils.toMap(props);
    Map<String, Object> stylesMap = ObjectUtils.toMap(style);
    if (style != null) {
      style.release();
    }

    Component<?> component = ComponentManager.get(mapToNativeComponent(type, propMap, id));
    component.setEngineHandler(engineHandler);
    component.setUIHandler(uiHandler);
    // Here isChild false means the component is recorded with addElementNode. The recursion below
    // always passes false, so every descendant is recorded.
    if (layout != null && !isChild) {
      layout.addElementNode(component);
    }

    component.setParent(layout);
    component.setLayer(layer);
    component.setMaxUIContext(this.tinyContext);
    component.initInJSThread();
    component.setProps(propMap);
    component.setStyles(stylesMap);
    component.setId(id);
    component.setComponentMap(componentMap);
    elementCount++;
    if (componentMap != null) {
      componentMap.put(id, component);
    }

    Component<?> finalComponent = component;
    String finalId = id;

    DataStreamScheduler.handler(()->{
      if (callback != null) {
        MaxUILogger.e("TinyUIList", "handler");
      }

      int session = MaxPerformance.beginSession("Component.init:"+finalId, "Component");

      finalComponent.init();

      // Unlike parseElement, mounting depends only on isNeedMount, not on isChild.
      if (layout != null && finalComponent.isNeedMount()) {
        layout.add(finalComponent);
      }

      MaxPropsParse.initProps(finalComponent, propMap);
      MaxPropsParse.styles(finalComponent, stylesMap);
      MaxPropsParse.prop(finalComponent, "condition", condition);
      finalComponent.onViewCreated();
      MaxPerformance.endSession(session);


      if (callback != null) {
        callback.onCreated(finalComponent);
      }

      if (layout != null) {
        finalComponent.onComponentAdded();
      }

      componentCount++;

      Log.e("TinyUIList-max", "componentCount = " + componentCount);

      if (elementCount == componentCount) {
        MaxUILogger.e("TinyUIList", "onCreateDone");
        if (nativeListDiffCallback != null) {
          nativeListDiffCallback.onCreatedDone(nativeRecyclerView);
        }
        elementCount = -1;
        componentCount = -1;
      }
    });

    if (props != null) {
      MaxPropsParse.initPropsInJSThread(component, nodeRef, props);
    }

    if (component instanceof ComponentLayout) {
      ComponentLayout<?> componentLayout = ((ComponentLayout) component);

      if (componentLayout.autoMountChild()) {
        JSObject childrenNode = (JSObject) nodeRef.getProperty("children");
        if (childrenNode instanceof JSArray) {
          JSArray children = (JSArray) childrenNode;
          int length = children.length();
          for (int i = 0; i < length; i++) {
            Object item = children.get(i);
            if (item instanceof JSObject) {
              JSObject child = (JSObject) item;
              // When the first call passes a null nativeRecyclerView, the outermost layout is used
              // from then on. That layout is what onCreatedDone later receives.
              parseElementForListMarker(child, componentMap, componentLayout,
                  nativeRecyclerView == null?componentLayout:nativeRecyclerView, i, false, null, nativeListDiffCallback);
              child.release();
            }
          }
          childrenNode.release();
        }

        componentLayout = (ComponentLayout<?>) finalComponent;
        ComponentLayout<?> finalComponentLayout = componentLayout;
        DataStreamScheduler.handler(()-> finalComponentLayout.onChildAllAdded());
      }
    }

    // In this variant onCreateBefore runs last, after the subtree has been parsed, not before
    // queuing as in parseElement.
    if (callback != null) {
      callback.onCreateBefore(component);
    }

    if (props != null) {
      props.release();
    }

    MaxPerformance.endSession(nativeSession);
  }

  /**
   * Picks the native component name from the element type and the props map, not the styles.
   * FlexLayout, JSSlot and ListItem become scrollView or horizontalScrollView when overflow is
   * "scroll", otherwise row or column by flexDirection. For example, props {overflow: "scroll",
   * flexDirection: "row"} give horizontalScrollView. ScrollView becomes horizontalScrollView only
   * for scrollDirection "horizontal". Any other string type is returned unchanged.
   */
  @Deprecated
  private static String mapToNativeComponent(Object type, Map<String, Object> propMap, String id) {
    if (!(type instanceof String)) {
      throw new QuickJSException("MaxElementParse: elementTypeError:" + id);
    }
    if ("FlexLayout".equals(type) || "JSSlot".equals(type) || "ListItem".equals(type)) {
      Object overflow = null;
      Object flexDirection = null;
      // The scan stops as soon as both keys have been seen. A key that is absent stays null and
      // falls through to the defaults.
      for (Map.Entry<String, Object> entry : propMap.entrySet()) {
        String key = entry.getKey();
        if ("overflow".equals(key)) {
          overflow = entry.getValue();
          if (flexDirection != null) {
            break;
          }
        } else if ("flexDirection".equals(key)) {
          flexDirection = entry.getValue();
          if (overflow != null) {
            break;
          }
        }
      }
      if ("scroll".equals(overflow)) {
        if ("row".equals(flexDirection)) {
          return "horizontalScrollView";
        }
        return "scrollView";
      }

      return "row".equals(flexDirection) ? "row" : "column";
    }

    if ("ScrollView".equals(type)) {
      Object scrollDirection = null;
      for (Map.Entry<String, Object> entry : propMap.entrySet()) {
        String key = entry.getKey();
        if ("scrollDirection".equals(key)) {
          scrollDirection = entry.getValue();
          break;
        }
      }

      if ("horizontal".equals(scrollDirection)) {
        return "horizontalScrollView";
      }

      return "scrollView";
    }
    return (String) type;
  }

  /**
   * Hooks around component creation. When each fires depends on the parse method, as noted at the
   * call sites.
   */
  public interface ComponentCreated {
    void onCreateBefore(Component<? extends View> component);

    void onCreated(Component<? extends View> component);

    void onCreatedDone(Component<? extends View> component);
  }

  /**
   * Polled during diff. Once it returns true, no further children are diffed.
   */
  public interface DiffFilter {
    boolean isRelease();
  }

  /**
   * Updates an existing component in place from a new node. The component is re-keyed in the given
   * map under the node's id, or its old id if the node has none; removing the old key first means
   * an unchanged id is simply put back. Converted props, styles, events and condition are queued.
   * Child nodes of an auto-mounting layout are diffed against existing element nodes by index.
   */
  public void diff(Component component, JSObject node,
                   Map<String, Component<? extends View>> componentMap, DiffFilter diffFilter) {
    String old = component.getId();
    String newId = node.getString("id");
    newId = newId == null ? old : newId;
    componentMap.remove(old);
    componentMap.put(newId, component);
    component.setId(newId);

    final Object condition = node.getProperty("condition");

    JSObject props = (JSObject) node.getProperty("props");
    JSObject style = (JSObject) node.getProperty("style");
    JSObject eventMap = (JSObject) node.getProperty("eventMap");
    final Map<String, Object> propMap = ObjectUtils.toMap(props);
    final Map<String, Object> eventMapInfo = ObjectUtils.toFunctionMap(eventMap, instanceContext);
    if (eventMap != null) {
      eventMap.release();
    }
    final Map<String, Object> stylesMap = ObjectUtils.toMap(style);
    if (style != null) {
      style.release();
    }
    Object children = node.getProperty("children");
    // Only a non-layout component receives children as a prop, converted to a Java array because
    // the JSArray is released before the queued runnable runs. For a layout, the raw array is kept
    // for the recursion below.
    final Object childrenValue = children instanceof JSArray && !(component instanceof ComponentLayout)
        ? ((JSArray) children).toArray() : children;

    if (props != null) {
      MaxPropsParse.initPropsInJSThread(component, node, props);
    }

    DataStreamScheduler.handler(()->{
      // Inside the runnable, children and condition are applied before the props, styles and
      // events.
      if(children != null && !(component instanceof ComponentLayout)){
        MaxPropsParse.prop(component,"children",childrenValue);
      }
      MaxPropsParse.prop(component, "condition", condition);
      MaxPropsParse.props(component, propMap);
      MaxPropsParse.styles(component, stylesMap);
      MaxPropsParse.events(component, eventMapInfo);
    });

    if(children instanceof JSArray) {
      if(component instanceof ComponentLayout){
        ComponentLayout<?> componentLayout = (ComponentLayout<?>) component;
        if (componentLayout.autoMountChild()) {
          JSArray childrenNode = (JSArray) children;
          int length = childrenNode.length();
          if (length > 0) {
            for (int i = 0; i < length; i++) {
              List<?> elementNode = componentLayout.getElementNode();
              // Child nodes beyond the existing element list are skipped, so diff never creates or
              // removes components.
              if (elementNode != null && i < elementNode.size()) {
                Component<?> child = (Component<?>) elementNode.get(i);
                Object item = childrenNode.get(i);
                if (item instanceof JSObject) {
                  // The filter is checked before recursing and again after releasing the current
                  // item, so a filter that turns true mid-child ends the loop right after that
                  // child.
                  if (!diffFilter.isRelease()) {
                    diff(child, (JSObject) item, componentMap, diffFilter);
                  }
                  ((JSObject) item).release();
                  if (diffFilter.isRelease()) {
                    break;
                  }
                }
              }
            }
          }
        }
      }
      ((JSArray) children).release();
    }

    if (props != null) {
      props.release();
    }

    component.reset();
  }

}

/*
 * Edits an Android manifest held as a DOM tree and writes it back with placeholder values filled
 * in. The constructor seeds the placeholder map, and load(String) adds the channel's configured
 * properties to that map. It then parses the file, sets the document, root and application fields,
 * normalizes activity launch modes and may insert a splash launcher activity. The add, modify and
 * set methods change that shared tree, so a load must come first; until then document, root and
 * application are null. output serializes the tree to a file, then rewrites that file's text,
 * replacing ${key} and $key$ placeholders from the map.
 */
package com.syverio.pkgtool.manifest;

import com.syverio.pkgtool.model.SdkChannel;
import com.syverio.pkgtool.model.WorkVo;
import com.syverio.pkgtool.util.FileUtils;
import com.syverio.pkgtool.util.StringUtils;
import com.syverio.pkgtool.util.WorkingDirUtils;
import com.syverio.pkgtool.util.XGLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 替换占位符号，注意：AndroidManifest.xml文件的Value值以 ${开头，以}结束，这种变更是用正则来做的
 * 
 * 渠道配置的所有数据都会放入占位符map：replaceMap
 * 
 */
public class NewManifestUtil {

	/**
	 * Filled by loadChannelProperties from the channel; read only through the deprecated getter.
	 */
	private Properties sdkConfigProperties;

	/**
	 * Replaced on every load, so the two load overloads share and overwrite this one tree.
	 */
	private Document document;
	private Element root;
	/**
	 * First <application> element in document order, or null when the parsed XML has none; the
	 * insert methods fall back to appending to root in that case.
	 */
	private Element application;

	/**
	 * Placeholder name to value. Later puts overwrite earlier ones, so the order of puts in the
	 * constructor and loadChannelProperties decides which source wins for a shared key.
	 */
	private Map<String, String> replaceMap = new HashMap<String, String>();

	private WorkVo workVo;

	private SdkChannel channel;

	/**
	 * Written as the name of the added splash activity, and used together with the substring
	 * XGSplash to detect that one is already declared.
	 */
	public static final String XG_SPLASH_ACTIVITY = "com.syverio.client.api.splash.XGSplashActivity";
	public static final String XG_APPLICATION = "com.syverio.client.api.XGApplication";
	/**
	 * Key in replaceMap that holds landscape or portrait, derived from the XgOrientation setting.
	 */
	public static final String ORIENTATION = "orientation";

	// For AndroidManifest.xml
	public static final String MANIFEST_VAR_PLACE_HOLDER = "\\$\\{([^}]*)\\}";
	// For class with constant
	public static final String XG_PARAM_PLACE_HOLDER = "\\$([^$]+)\\$";

	/**
	 * Leaves workVo and channel null; load(String) reads both, so setWorkVo and setChannel must be
	 * called before it.
	 */
	public NewManifestUtil() {
	}

	/**
	 * 构造函数
	 * 
	 * @param workVo
	 * @param channel
	 */
	public NewManifestUtil(WorkVo workVo, SdkChannel channel) {
		this.workVo = workVo;
		this.channel = channel;
		/**
		 * 占位符中的channelId例如：[ @meta-data { android:name="xg_sdk_channel_id",
		 * android:value="${channelId}" } ]
		 */
		replaceMap.put("channelId", channel.getChannel_id());
	}

	/**
	 * 修改所有activity中ForwardNativeEventsToDalvik的值为true
	 */
	public void modifyUnityMainActivity() {
		// getElementsByTagName searches all descendants, so activities nested anywhere under
		// application are visited; needs a prior load that found an application element.
		NodeList nodelist = application.getElementsByTagName("activity");
		for (int i = 0; i < nodelist.getLength(); i++) {
			NodeList metadata = ((Element) nodelist.item(i)).getElementsByTagName("meta-data");
			if (metadata == null || metadata.getLength() <= 0) {
				continue;
			}

			for (int j = 0; j < metadata.getLength(); j++) {
				Element site = (Element) metadata.item(j);
				if ("unityplayer.ForwardNativeEventsToDalvik".equalsIgnoreCase(site.getAttribute("android:name"))) {
					site.setAttribute("android:value", "true");
					// Only the first matching meta-data in each activity is changed; the name
					// match ignores case.
					break;
				}
			}
		}
	}

	/**
	 * @param installLocation
	 */
	public void setInstallLocation(String installLocation) {
		root.setAttribute("android:installLocation", installLocation);
		// Also stored as a placeholder, so ${android:installLocation} in the text resolves to the
		// same value at output.
		replaceMap.put("android:installLocation", installLocation);
	}

	public String getInstallLocation() {
		return root.getAttribute("android:installLocation");
	}

	public void modifyApplicationLabel(String label) throws Exception {
		if (root != null) {
			// A null, empty or whitespace-only label leaves the existing android:label untouched.
			if (label != null && !"".equals(label.trim())) {
				application.setAttribute("android:label", label);
			}
		}
	}

	public void addUsePermission(String permission) throws Exception {
		// A null or empty name is rejected with an exception rather than adding a nameless
		// element.
		if (permission == null || permission.length() == 0) {
			throw new Exception("can not add use permission, permission name is null");
		}
		// Duplicates are checked by exact name against every uses-permission in the whole
		// document; a match means nothing is added.
		NodeList nodelist = document.getElementsByTagName("uses-permission");
		boolean find = false;
		for (int i = 0; i < nodelist.getLength(); i++) {
			Element ele = (Element) nodelist.item(i);
			if (permission.equals(ele.getAttribute("android:name"))) {
				find = true;
				break;
			}
		}
		if (!find) {
			Element element = document.createElement("uses-permission");
			element.setAttribute("android:name", permission);
			if (application != null) {
				// Inserting before application keeps permissions ahead of it in the output;
				// without an application the element goes last under root.
				root.insertBefore(element, application);
			} else {
				root.appendChild(element);
			}
		}
	}

	/**
	 * 添加权限，在application之前
	 * 
	 * @param ele
	 * @throws Exception
	 */
	public void addUsePermission(Element ele) throws Exception {
		// Skips the copy when the name already appears on a uses-permission or permission element.
		// Because newElement rebuilds the element in this document, ele may come from a different
		// parsed document.
		NodeList nodelist = document.getElementsByTagName("uses-permission");
		boolean find = false;
		for (int i = 0; i < nodelist.getLength(); i++) {
			Element e = (Element) nodelist.item(i);
			String name = e.getAttribute("android:name");
			if (ele.getAttribute("android:name").equals(name)) {
				find = true;
				break;
			}
		}
		if (find) {
			return;
		}

		// The same name declared by a <permission> element also counts as present.
		nodelist = document.getElementsByTagName("permission");
		for (int i = 0; i < nodelist.getLength(); i++) {
			Element e = (Element) nodelist.item(i);
			String name = e.getAttribute("android:name");
			if (ele.getAttribute("android:name").equals(name)) {
				find = true;
				break;
			}
		}
		if (find) {
			return;
		}

		Element element = newElement(document, ele);
		if (application != null) {
			root.insertBefore(element, application);
		} else {
			root.appendChild(element);
		}
	}

	/**
	 * 添加元素在application之前
	 * 
	 * @param ele
	 * @throws Exception
	 */
	public void addBeforeApplication(Element ele) throws Exception {
		// No duplicate check here, unlike addUsePermission, so repeated calls add repeated copies.
		Element element = newElement(document, ele);
		if (application != null) {
			root.insertBefore(element, application);
		} else {
			root.appendChild(element);
		}
	}

	public void addRootElement(Element ele) {
		Element element = newElement(document, ele);
		// Appends after every existing child, so the copy lands after application.
		root.appendChild(element);
	}

	public void setPackageName(String packageName) throws Exception {
		root.setAttribute("package", packageName);
		// Stored under the key package; the channel's package goes in separately under packageName
		// during load.
		replaceMap.put("package", packageName);
	}

	public String getPackageName() throws Exception {
		return root.getAttribute("package");
	}

	/**
	 * Sets android:icon on the application element when root is non-null.
	 */
	public void modifyApplicationIcon(String iconName) {
		if (root != null) {
			application.setAttribute("android:icon", iconName);
		}
	}

	public void modifyApplicationName(String appName) {
		// Needs an application element from a prior load.
		application.setAttribute("android:name", appName);
	}

	/**
	 * 装载了就可以修改element的属性值和子集属性值了
	 * 
	 * @param xml
	 * @throws Exception
	 */
	public void load(String xml) throws Exception {
		// Must run before the parse so that an application entry from channel configuration is in
		// replaceMap when the application element is checked below.
		loadChannelProperties(xml);

		// The three features stop the parser from resolving external general and parameter
		// entities and from loading an external DTD.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// 不解析外部实体
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		document = builder.parse(new File(xml));
		root = document.getDocumentElement();
		NodeList nodelist = document.getElementsByTagName("application");
		if (nodelist.getLength() > 0) {
			application = (Element) nodelist.item(0);
			// 如果配置了指定的application，则使用指定的application
			String app = StringUtils.defaultIfEmpty(replaceMap.get("application"), "");
			if (app != null && !"".equals(app)) {
				XGLog.debug("use specified application: " + app);
				application.setAttribute("android:name", app);
			} else {
				String oriApp = application.getAttribute("android:name");
				if (oriApp != null && !"".equals(oriApp)) {
					XGLog.debug("use original application(from mother apk): " + oriApp);
				}
			}
		}
		// Any non-empty launchMode other than singleTop is forced to standard, e.g. singleTask
		// becomes standard; activities without the attribute are left alone.
		nodelist = document.getElementsByTagName("activity");
		for (int i = 0; i < nodelist.getLength(); i++) {
			Element activity = (Element) nodelist.item(i);

			String launchMode = activity.getAttribute("android:launchMode");
			if (launchMode != null && launchMode.length() > 0) {
				if (!"singleTop".equals(launchMode)) {
					activity.setAttribute("android:launchMode", "standard");
				}
			}
		}
		/**
		 * 应用宝渠道不做闪屏处理
		 */
		if (!"yingyongbao".equalsIgnoreCase(channel.getChannel_id())) {
			// Skipped when the channel id equals yingyongbao, ignoring case.
			modifyMainActivity();
		} else {
			XGLog.debug("no splash processing for yingyongbao");
		}
	}

	private void loadChannelProperties(String xml) {
		// Precedence by put order: customized property file, then push properties, then SDK
		// config, then packageName last, each overwriting the same key from earlier sources.
		sdkConfigProperties = channel.getSdkConfigProperties();
		/**
		 * 直接把配置的数据放入占位符map
		 */
		Properties properties = FileUtils
				.loadPropertiesFile(WorkingDirUtils.getChannelCustomizedPropertyFile(workVo, channel));
		// Every key and value from the channel's customized property file under the working
		// directory becomes a placeholder.
		for (Object key : properties.keySet()) {
			replaceMap.put(key.toString(), properties.getProperty(key.toString()));
		}
		// 读取推送配置
		for (Object key : channel.getPushProperties().keySet()) {
			replaceMap.put(key.toString(), channel.getPushProperties().getProperty(key.toString()));
		}
		for (Object key : channel.getSdkConfigProperties().keySet()) {
			if ("XgOrientation".equals(key)) {
				String value = channel.getSdkConfigProperties().getProperty("XgOrientation");
				// XgOrientation is not stored under its own name; value 1 becomes landscape and
				// any other value portrait, under the orientation key.
				replaceMap.put(ORIENTATION, "1".equals(value) ? "landscape" : "portrait");
			} else {
				replaceMap.put(key.toString(), channel.getSdkConfigProperties().getProperty(key.toString()));
			}
		}
		// Put last, so it overrides any packageName key from the property sources above.
		replaceMap.put("packageName", channel.getPackage_name());
	}

	/**
	 * 替换掉apktool.yml文件中的母包包名
	 * 
	 * @param yml
	 * @param packageName
	 * @throws Exception
	 */
	public void resetYmlPackageName(String yml, String packageName) throws Exception {
		// 获取母包包名
		String oriPkg = getPackageName();

		// Reads the current package from root, so this must run before setPackageName changes it
		// or the original name is lost.
		String ymlFile = getYmlFilename(yml);
		String content = FileUtils.read(ymlFile, oriPkg, packageName);
		FileUtils.write(ymlFile, content);
	}

	public String getYmlFilename(String yml) {
		// replaceAll treats the name as a regex where each dot matches any character; e.g.
		// /work/AndroidManifest.xml becomes /work/apktool.yml, and every occurrence is replaced.
		return yml.replaceAll("AndroidManifest.xml", "apktool.yml");
	}

	/**
	 * 装载另一个xml文件
	 * 
	 * @param stream
	 * @throws Exception
	 */
	public void load(InputStream stream) throws Exception {
		// Parses without loading channel properties, changing launch modes or adding a splash, and
		// replaces the tree held by this instance.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// 不解析外部实体
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		document = builder.parse(stream);
		root = document.getDocumentElement();
		NodeList nodelist = document.getElementsByTagName("application");
		if (nodelist.getLength() > 0) {
			application = (Element) nodelist.item(0);
		}
	}

	/**
	 * Serializes as indented UTF-8. The writer is flushed and closed before replace reads the same
	 * file back, so the placeholder pass sees the complete output.
	 */
	public void output(String path) throws Exception {
		TransformerFactory transFactory = TransformerFactory.newInstance();
		Transformer transFormer = transFactory.newTransformer();
		DOMSource domSource = new DOMSource(document);
		transFormer.setOutputProperty("encoding", "utf-8");
		transFormer.setOutputProperty("indent", "yes");
		PrintWriter pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(path), StandardCharsets.UTF_8));
		StreamResult xmlResult = new StreamResult(pw);
		transFormer.transform(domSource, xmlResult);
		pw.flush();
		pw.close();
		replace(path);
	}

	/**
	 * 替换占位符变量
	 * 
	 * @param tempFile
	 * @throws IOException
	 */
	private void replace(String tempFile) throws IOException {
		// An empty map leaves placeholders in the file as written. The constructor that takes a
		// channel always adds channelId, so the map is empty only after the no-argument
		// constructor with nothing added.
		if (replaceMap.isEmpty()) {
			return;
		}

		Path path = Paths.get(tempFile);
		Charset charset = StandardCharsets.UTF_8;
		// Placeholder substitution runs on the serialized text rather than the DOM, so a ${key}
		// anywhere in the file (attribute or text) is replaced. The file is read and written
		// back as UTF-8, the charset output() writes it in.
		String content = new String(Files.readAllBytes(path), charset);

		/**
		 * 先处理${***}格式的变量， AndroidManifest.xml内都是这种格式的
		 */
		content = replaceByRegPattern(content, MANIFEST_VAR_PLACE_HOLDER);

		/**
		 * 再处理$***$格式的变量，普通的class文件都是这种格式的
		 */
		content = replaceByRegPattern(content, XG_PARAM_PLACE_HOLDER);
		// Written back with the same UTF-8 charset used for reading.
		Files.write(path, content.getBytes(charset));
	}

	/**
	 * Each match's group 1 is looked up in replaceMap. For example, ${channelId} with
	 * channelId=abc becomes abc, and quoteReplacement makes any $ or backslash in a value literal.
	 * A missing or blank value throws, leaving the file in its serialized, unreplaced form.
	 */
	private String replaceByRegPattern(String content, String regPattern) {
		Pattern pattern = Pattern.compile(regPattern);
		Matcher matcher = pattern.matcher(content);
		if (matcher.find()) {
			StringBuffer sb = new StringBuffer();
			do {
				String group = matcher.group(1);
				String replacement = replaceMap.get(group);
				if (replacement != null && !"".equals(replacement.trim())) {
					matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement));
				} else {
					throw new RuntimeException("未找到键: " + group + " 请前往西瓜 Web控制台检查高级配置.");
				}
			} while (matcher.find());
			// appendTail copies the text after the last match; without it the file would be cut
			// off there.
			matcher.appendTail(sb);
			content = sb.toString();
		}
		return content;
	}

	/**
	 * 复制子节点
	 * 
	 * @param doc
	 * @param ele
	 * @return
	 */
	public Element newElement(Document doc, Element ele) {
		// Deep copy into doc that keeps attributes and child elements only; text, comments and
		// CDATA children are dropped.
		Element element = doc.createElement(ele.getTagName());
		NamedNodeMap attrsMap = ele.getAttributes();
		for (int i = 0, j = attrsMap.getLength(); i < j; i++) {
			Node attr = attrsMap.item(i);
			// Attributes are set by qualified name, e.g. android:name, through non-namespace
			// setAttribute.
			element.setAttribute(attr.getNodeName(), attr.getNodeValue());
		}

		NodeList nodeList = ele.getChildNodes();
		for (int i = 0, j = nodeList.getLength(); i < j; i++) {
			// 值类型是Node
			Node node = nodeList.item(i);
			if (node instanceof Element) {
				Element e = (Element) node;
				element.appendChild(newElement(doc, e));
			}
		}
		return element;
	}

	public void addMetaData(Element ele) {
		if (application == null || ele.getAttribute("android:name") == null) {
			return;
		}

		Element element = newElement(document, ele);
		// Appended as the last child of application, with no check for an existing entry of the
		// same name.
		application.appendChild(element);
	}

	public void modifyMainActivity() {
		XGLog.debug("modify main adtivity");

		// Runs only when isXGSplashActivity is set to something other than false, ignoring case; a
		// missing or empty value counts as false.
		if ("false".equalsIgnoreCase(StringUtils.defaultIfEmpty(replaceMap.get("isXGSplashActivity"), "false"))) {
			XGLog.debug("isXGSplashActivity: false, no need to change splash activity.");
			return;
		}

		// 一定要判断有没有application
		if (application == null) {
			XGLog.debug("application is null");
			return;
		}
		/**
		 * 获取全部activity标签
		 */
		NodeList activitys = application.getElementsByTagName("activity");
		int LancherParentNodeReplacedCount = 0;
		boolean splashExists = false;
		// Renaming stops once more than one MAIN/LAUNCHER entry has been renamed. With one MAIN
		// and one LAUNCHER in the first activity, the count reaches 2; activities after that
		// point keep their intent filters but are still checked for an existing splash.
		for (int i = 0; i < activitys.getLength(); i++) {
			Node parentNode = activitys.item(i);

			if (parentNode.getNodeType() == Node.ELEMENT_NODE) {
				Element el = (Element) parentNode;
				String activityName = el.getAttribute("android:name");
				// Any activity whose name contains XGSplash also counts as an existing splash, and
				// is never itself renamed.
				if (XG_SPLASH_ACTIVITY.equals(activityName) || activityName.contains("XGSplash")) {
					splashExists = true;
				} else if (LancherParentNodeReplacedCount <= 1) {
					// 非西瓜的activity时对<intent-filter>中的MAIN和LANCHER的处理
					// 获取intent-filter标签
					NodeList tags = el.getElementsByTagName("intent-filter");
					// Descendant search, so intent filters nested below the activity are also
					// scanned.
					if (tags != null) {
						// 遍历所有节点，将原始的启动Activity的action默认屏蔽，改成第三方游戏自启动的Action和Category
						for (int j = 0; j < tags.getLength(); ++j) {
							Node node = tags.item(j);

							if (node.getNodeType() == Node.ELEMENT_NODE) {
								// 找出intent-filter标签的字标签
								NodeList subtags = ((Element) node).getChildNodes();

								if (subtags != null) {
									for (int k = 0; k < subtags.getLength(); ++k) {
										Node subnode = subtags.item(k);
										// 如果有android:name属性且有且为android.intent.action.MAIN
										if (subnode.getNodeType() == Node.ELEMENT_NODE) {
											Element e = (Element) subnode;
											if (e.getNodeName().equals("action")
													&& "android.intent.action.MAIN".equals(e.getAttribute("android:name"))) {
												// Turning MAIN into xg.game.MAIN and LAUNCHER into
												// DEFAULT removes the launcher entry from the
												// original activity, so the splash added below
												// becomes the launcher.
												e.setAttribute("android:name", "xg.game.MAIN");
												LancherParentNodeReplacedCount++;
											}
											if (e.getNodeName().equals("category")
													&& "android.intent.category.LAUNCHER".equals(e.getAttribute("android:name"))) {
												e.setAttribute("android:name", "android.intent.category.DEFAULT");
												LancherParentNodeReplacedCount++;
											}
										}
									}
								}
							}
						}
					}

				}
			}
		}

		// 不需要进一步清理了
		if (splashExists) {
			// Filters renamed earlier in the loop stay renamed; only the new splash activity is
			// skipped.
			XGLog.debug(XG_SPLASH_ACTIVITY + " exists, no further processing");
			return;
		}

		XGLog.debug("add " + XG_SPLASH_ACTIVITY);
		// 追加的xg启动类
		Element activityElement = document.createElement("activity");
		activityElement.setAttribute("android:name", XG_SPLASH_ACTIVITY);
		// The value comes from XgOrientation; if that key was never configured, no orientation is set.
		if (replaceMap.get(ORIENTATION) != null) {
			activityElement.setAttribute("android:screenOrientation", replaceMap.get(ORIENTATION));
		}
		activityElement.setAttribute("android:theme", "@android:style/Theme.NoTitleBar.Fullscreen");
		// 添加intent-filter标签
		Element intentFilterEle = document.createElement("intent-filter");
		activityElement.appendChild(intentFilterEle);
		// 添加action标签
		Element actionEle = document.createElement("action");
		actionEle.setAttribute("android:name", "android.intent.action.MAIN");
		intentFilterEle.appendChild(actionEle);
		// 添加category标签
		Element categoryEle = document.createElement("category");
		categoryEle.setAttribute("android:name", "android.intent.category.LAUNCHER");
		intentFilterEle.appendChild(categoryEle);
		this.application.appendChild(activityElement);
	}

	public void addActivity(Element ele) {
		if (application == null || ele.getAttribute("android:name") == null) {
			return;
		}
		// Duplicates are detected among direct children of application of any tag, so an existing
		// service or meta-data with the same android:name also blocks the add.
		NodeList nodeList = application.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element item = (Element) node;
				if (ele.getAttribute("android:name").equals(item.getAttribute("android:name"))) {
					return;
				}
			}
		}

		Element element = newElement(document, ele);
		application.appendChild(element);
	}

	public Document getDocument() {
		return document;
	}

	/**
	 * @param e:
	 *            要处理的元素
	 * @param regex:
	 *            java的正则表达式
	 * @param replacement:
	 *            替换
	 */
	public void replaceElementValue(Element e, String regex, String replacement) {
		// Any null argument turns the call into a no-op.
		if (e == null || regex == null || replacement == null) {
			return;
		}
		NamedNodeMap nmap = e.getAttributes();
		if (nmap != null) {
			for (int i = 0; i < nmap.getLength(); i++) {
				Attr attr = (Attr) nmap.item(i);
				String attrVal = attr.getValue();
				if (attrVal != null) {
					// The regex is applied to every attribute value of e and, recursively, of all
					// descendant elements; text nodes are not touched, and replacement follows
					// regex replacement syntax, so $1 refers to a captured group.
					String attrNewVal = attrVal.replaceAll(regex, replacement);
					if (attrNewVal != attrVal) {
						attr.setValue(attrNewVal);
					}
				}
			}
		}
		NodeList nodeList = e.getChildNodes();
		for (int j = 0; j < nodeList.getLength(); j++) {
			Node node = nodeList.item(j);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element childItem = (Element) node;
				replaceElementValue(childItem, regex, replacement);
			}
		}
	}

	/**
	 * 获取版本控制
	 * 
	 * @param contentElement
	 * @return
	 */
	public static AndroidUsesSDKVersion parseUsesSDKVersion(Element contentElement) {
		// Attributes that are empty or absent leave the matching field at its default; a
		// non-numeric value makes Integer.parseInt throw NumberFormatException.
		AndroidUsesSDKVersion usesSDKElement = new AndroidUsesSDKVersion();
		String min = contentElement.getAttribute("android:minSdkVersion");
		String max = contentElement.getAttribute("android:maxSdkVersion");
		String target = contentElement.getAttribute("android:targetSdkVersion");
		if (min != null && min.trim().length() > 0) {
			usesSDKElement.setMinSdkVersion(Integer.parseInt(min));
		}
		if (max != null && max.trim().length() > 0) {
			usesSDKElement.setMaxSdkVersion(Integer.parseInt(max));
		}
		if (target != null && target.trim().length() > 0) {
			usesSDKElement.setTargetSdkVersion(Integer.parseInt(target));
		}
		return usesSDKElement;
	}

	public Element getApplication() {
		return application;
	}

	public Map<String, String> getReplaceMap() {
		// Returns the live map, so entries added by callers take part in the placeholder pass of
		// output.
		return replaceMap;
	}

	public WorkVo getWorkVo() {
		return workVo;
	}

	public SdkChannel getChannel() {
		return channel;
	}

	public void setWorkVo(WorkVo workVo) {
		this.workVo = workVo;
	}

	public void setChannel(SdkChannel channel) {
		this.channel = channel;
	}

	@Deprecated
	public Properties getSdkConfigProperties() {
		// Null until load(String) has run.
		return this.sdkConfigProperties;
	}
}

#!/usr/bin/env python3
"""Android build step that Maven runs at generate-sources (Debian's aapt v1 stands in for the Gradle plugin).

1. unpacks each AAR that maven-dependency-plugin copied to target/aars: its classes.jar and libs/*.jar go on
   the class path (target/classes; androidx.test ones to target/test-classes), its res/ is kept for aapt,
   rewritten where aapt v1 rejects AAPT2-era XML;
2. merges the libraries' manifests into src/main/AndroidManifest.xml (target/AndroidManifest.xml);
3. runs aapt: R.java for the app and every library package, and the resource apk target/resources.ap_;
4. writes Robolectric's test_config.properties.
"""
import glob
import os
import re
import subprocess
import xml.etree.ElementTree as ET
import zipfile

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(BASE, "target")
APP_PACKAGE = "com.app.gotv"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
ANDROID = "http://schemas.android.com/apk/res/android"
TOOLS = "http://schemas.android.com/tools"
ET.register_namespace("android", ANDROID)
ET.register_namespace("tools", TOOLS)


def unpack(aar, out):
    """Unpacks one AAR into out (once) and its jars into the class path."""
    stamp = os.path.join(out, ".unpacked")
    classes = os.path.join(TARGET, "test-classes" if os.path.basename(aar).startswith("androidx.test.") else "classes")
    jar_stamp = os.path.join(classes, ".aar-" + os.path.basename(aar))
    if not os.path.exists(stamp):
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        fix_res(os.path.join(out, "res"))
        open(stamp, "w").close()
    if not os.path.exists(jar_stamp):
        os.makedirs(classes, exist_ok=True)
        for jar in [os.path.join(out, "classes.jar")] + glob.glob(os.path.join(out, "libs", "*.jar")):
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    for name in z.namelist():
                        if not re.match(r"META-INF/.*\.(SF|RSA|DSA|MF)$", name):
                            z.extract(name, classes)
        open(jar_stamp, "w").close()


def fix_res(res):
    """Rewrites what aapt v1 does not take from AAPT2-era library resources."""
    for path in glob.glob(os.path.join(res, "*", "*.xml")):
        with open(path, encoding="utf-8") as f:
            text = f.read()
        old = text
        if os.path.basename(os.path.dirname(path)).startswith("values"):
            text = re.sub(r"<id\s+name=", '<item type="id" name=', text)
            text = re.sub(r'(<item type="id" name="[^"]*")\s*/>', r"\1/>", text)
            text = re.sub(r"<declare-styleable\b.*?</declare-styleable>", fix_styleable, text, flags=re.S)
        else:
            text = re.sub(r'="@id/', '="@+id/', text)
        if text != old:
            with open(path, "w", encoding="utf-8") as f:
                f.write(text)


def fix_styleable(match):
    seen = set()

    def attr(m):
        name = m.group(2)
        if name in seen:
            return ""
        seen.add(name)
        tag = m.group(0)
        if name.startswith("android:"):
            tag = re.sub(r'\s+format="[^"]*"', "", tag)
        return tag

    return re.sub(r'<attr\b([^>]*?)\bname="([^"]+)"[^>]*?(?:/>|>.*?</attr>)', attr, match.group(0), flags=re.S)


def qualify(element, package):
    name = element.get("{%s}name" % ANDROID)
    if name and name.startswith("."):
        element.set("{%s}name" % ANDROID, package + name)


def strip_tools(element):
    for e in element.iter():
        for key in [k for k in e.attrib if k.startswith("{%s}" % TOOLS)]:
            del e.attrib[key]


def merge_manifests(libraries):
    """The app's manifest with the libraries' permissions and <application> children added."""
    tree = ET.parse(os.path.join(BASE, "src", "main", "AndroidManifest.xml"))
    root = tree.getroot()
    app = root.find("application")
    key = lambda e: (e.tag, e.get("{%s}name" % ANDROID))
    top = {key(e) for e in root}
    children = {key(e): e for e in app}
    for manifest in libraries:
        lib = ET.parse(manifest).getroot()
        package = lib.get("package")
        for e in lib:
            if e.tag in ("uses-permission", "permission", "uses-feature") and key(e) not in top:
                top.add(key(e))
                root.insert(0, e)
        lib_app = lib.find("application")
        for e in (lib_app if lib_app is not None else []):
            if e.get("{%s}node" % TOOLS) == "remove":
                continue
            qualify(e, package)
            if key(e) not in children:
                children[key(e)] = e
                app.append(e)
            else:  # one component declared by several libraries (Firebase's registrars): children joined
                have = {key(c) for c in children[key(e)]}
                children[key(e)].extend(c for c in e if key(c) not in have)
    strip_tools(root)
    out = os.path.join(TARGET, "AndroidManifest.xml")
    tree.write(out, encoding="utf-8", xml_declaration=True)
    with open(out, encoding="utf-8") as f:
        text = f.read().replace("${applicationId}", APP_PACKAGE)
    with open(out, "w", encoding="utf-8") as f:
        f.write(text)
    return out


def main():
    libraries, res_dirs, packages = [], [], []
    for aar in sorted(glob.glob(os.path.join(TARGET, "aars", "*.aar"))):
        out = os.path.join(TARGET, "aar", os.path.basename(aar)[:-4])
        unpack(aar, out)
        if os.path.basename(aar).startswith("androidx.test."):
            continue
        manifest = os.path.join(out, "AndroidManifest.xml")
        libraries.append(manifest)
        res = os.path.join(out, "res")
        if os.path.isdir(res) and os.listdir(res):
            res_dirs.append(res)
        r_txt = os.path.join(out, "R.txt")
        if os.path.exists(r_txt) and os.path.getsize(r_txt) > 0:
            packages.append(ET.parse(manifest).getroot().get("package"))
    manifest = merge_manifests(libraries)
    gen = os.path.join(TARGET, "generated-sources", "r")
    os.makedirs(gen, exist_ok=True)
    assets = os.path.join(TARGET, "assets")
    os.makedirs(assets, exist_ok=True)
    command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
               "-M", manifest, "-I", FRAMEWORK, "-S", os.path.join(BASE, "src", "main", "res")]
    for res in res_dirs:
        command += ["-S", res]
    command += ["--extra-packages", ":".join(sorted(set(packages))), "-A", assets,
                "-J", gen, "-F", os.path.join(TARGET, "resources.ap_")]
    subprocess.run(command, check=True)
    config = os.path.join(TARGET, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_merged_assets=%s\n"
                "android_custom_package=%s\n" % (manifest, os.path.join(TARGET, "resources.ap_"), assets, APP_PACKAGE))


if __name__ == "__main__":
    main()

#!/usr/bin/env python3
"""Android resource step of the Maven build (Maven itself knows no AARs).

For every AAR that maven-dependency-plugin copied to target/aars (target/aars-test for test
scope): unpacks it, puts its classes (classes.jar and libs/*.jar) into target/classes
(target/test-classes for test scope), rewrites the few library resource forms that Debian's
aapt v1 cannot read, then links the app's resources with all libraries' resources against the
framework, writing R.java for the app and, from each library's R.txt, for every library package, and tells Robolectric where
the linked resources and the manifest are.
"""
import glob, os, re, shutil, subprocess, sys, zipfile

base = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else ".")
target = os.path.join(base, "target")
work = os.path.join(target, "aar")
framework = "/usr/share/android-framework-res/framework-res.apk"
manifest = os.path.join(base, "src/main/AndroidManifest.xml")
package = re.search(r'package="([^"]+)"', open(manifest).read()).group(1)


# SmartRefreshLayout's AARs still name support-library classes: they are pointed at androidx.
SUPPORT = {
    "android/support/v4/app/Fragment": "androidx/fragment/app/Fragment",
    "android/support/v4/app/FragmentActivity": "androidx/fragment/app/FragmentActivity",
    "android/support/v4/app/FragmentManager": "androidx/fragment/app/FragmentManager",
    "android/support/v4/content/ContextCompat": "androidx/core/content/ContextCompat",
    "android/support/v4/view/ViewPager": "androidx/viewpager/widget/ViewPager",
    "android/support/v4/view/": "androidx/core/view/",
    "android/support/v4/widget/NestedScrollView": "androidx/core/widget/NestedScrollView",
    "android/support/v7/widget/RecyclerView": "androidx/recyclerview/widget/RecyclerView",
    "android/support/annotation/": "androidx/annotation/",
    "android/support/design/widget/AppBarLayout": "com/google/android/material/appbar/AppBarLayout",
    "android/support/design/widget/CoordinatorLayout": "androidx/coordinatorlayout/widget/CoordinatorLayout",
}
SUPPORT_RE = re.compile("|".join(re.escape(k) + ("" if k.endswith("/") else r"\b") for k in SUPPORT))


def jetify(data):
    """Rewrites the class file's constant-pool strings that name support-library classes."""
    out, pos = bytearray(data[:10]), 10
    count = int.from_bytes(data[8:10], "big")
    i = 1
    while i < count:
        tag = data[pos]
        if tag == 1:
            length = int.from_bytes(data[pos + 1:pos + 3], "big")
            text = data[pos + 3:pos + 3 + length].decode("utf-8", "surrogatepass")
            text = SUPPORT_RE.sub(lambda m: SUPPORT[m.group(0)], text).encode("utf-8", "surrogatepass")
            out += bytes([1]) + len(text).to_bytes(2, "big") + text
            pos += 3 + length
        else:
            size = {3: 5, 4: 5, 5: 9, 6: 9, 7: 3, 8: 3, 16: 3, 19: 3, 20: 3, 15: 4}.get(tag, 5)
            out += data[pos:pos + size]
            pos += size
            i += 1 if tag in (5, 6) else 0
        i += 1
    return bytes(out + data[pos:])


def unpack_classes(aar_dir, dest):
    jars = [os.path.join(aar_dir, "classes.jar")] + glob.glob(os.path.join(aar_dir, "libs", "*.jar"))
    for jar in jars:
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                for name in z.namelist():
                    if name.startswith("META-INF/") or name.endswith("/"):
                        continue
                    data = z.read(name)
                    if name.endswith(".class") and b"android/support/" in data:
                        data = jetify(data)
                    path = os.path.join(dest, name)
                    os.makedirs(os.path.dirname(path), exist_ok=True)
                    with open(path, "wb") as f:
                        f.write(data)


def rewrite(res_dir):
    """aapt v1 forms: no format on android: attrs, <id> as <item type="id">, forward @id refs."""
    for path in glob.glob(os.path.join(res_dir, "*", "*.xml")):
        text = open(path, encoding="utf-8").read()
        new = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"\s*/>', r'<attr name="\1"/>', text)
        new = re.sub(r'<attr name="(android:[^"]+)" format="[^"]*"\s*/>', r'<attr name="\1"/>', new)
        new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', new)
        if "/values" not in path:
            new = new.replace('"@id/', '"@+id/')
        if new != text:
            open(path, "w", encoding="utf-8").write(new)


res_dirs, libraries = [], []
for scope, dest in (("aars", os.path.join(target, "classes")), ("aars-test", os.path.join(target, "test-classes"))):
    for aar in sorted(glob.glob(os.path.join(target, scope, "*.aar"))):
        out = os.path.join(work, os.path.basename(aar)[:-4])
        if not os.path.isdir(out):
            with zipfile.ZipFile(aar) as z:
                z.extractall(out)
            rewrite(os.path.join(out, "res"))
        unpack_classes(out, dest)
        if scope != "aars":
            continue
        lib_manifest = os.path.join(out, "AndroidManifest.xml")
        pkg = re.search(r'package="([^"]+)"', open(lib_manifest, encoding="utf-8").read()).group(1)
        lib_txt = os.path.join(out, "R.txt")
        if pkg != package and pkg not in [p for p, _ in libraries] and os.path.exists(lib_txt):
            libraries.append((pkg, lib_txt))
        if os.path.isdir(os.path.join(out, "res")) and os.listdir(os.path.join(out, "res")):
            res_dirs.append(os.path.join(out, "res"))

gen = os.path.join(target, "generated-sources", "r")
shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
       "-M", manifest, "-I", framework, "-S", os.path.join(base, "src/main/res")]
for d in res_dirs:
    cmd += ["-S", d]
assets = os.path.join(base, "src/main/assets")
if os.path.isdir(assets):
    cmd += ["-A", assets]
cmd += ["-J", gen, "--output-text-symbols", work, "-F", os.path.join(target, "resources.ap_")]
subprocess.run(cmd, check=True)


def symbols(path):
    table = {}
    for line in open(path, encoding="utf-8"):
        jtype, kind, name, value = line.rstrip("\n").split(" ", 3)
        table[(kind, name)] = (jtype, value)
    return table


# Each library's R holds its own names (its R.txt) with the values the app's linking gave them.
linked = symbols(os.path.join(work, "R.txt"))
for pkg, lib_txt in libraries:
    classes = {}
    for key in symbols(lib_txt):
        if key in linked:
            classes.setdefault(key[0], []).append((key[1],) + linked[key])
    lines = ["package %s;" % pkg, "", "public final class R {"]
    for kind in sorted(classes):
        lines.append("    public static final class %s {" % kind)
        lines += ["        public static %s %s = %s;" % (jtype, name, value) for name, jtype, value in classes[kind]]
        lines.append("    }")
    lines.append("}")
    out = os.path.join(gen, *pkg.split("."))
    os.makedirs(out, exist_ok=True)
    open(os.path.join(out, "R.java"), "w", encoding="utf-8").write("\n".join(lines) + "\n")

props_dir = os.path.join(target, "test-classes", "com", "android", "tools")
os.makedirs(props_dir, exist_ok=True)
with open(os.path.join(props_dir, "test_config.properties"), "w") as f:
    f.write("android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n"
            % (os.path.join(target, "resources.ap_"), manifest, package))

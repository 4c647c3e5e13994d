#!/usr/bin/env python3
# Android resource step of the Maven build (generate-sources), run from the project root.
# 1. Unpacks the AARs that maven-dependency-plugin copied to target/aar/{main,classes,test}:
#    classes.jar and libs/*.jar go into target/classes (test AARs into target/test-classes);
#    the res/ of target/aar/main AARs is kept under target/aar-res/<aar>.
# 2. Strips format= from <attr name="android:..."> in those res (aapt v1 calls them "already defined").
# 3. Runs Debian's aapt over src/main/res plus every AAR res: R.java of the app, R.txt, resources.ap_.
# 4. Writes an R.java for every main/classes AAR package from its R.txt, with the ids aapt gave.
# 5. Writes the test_config.properties Robolectric reads (manifest, resource apk, package).
import glob, os, re, shutil, subprocess, sys, zipfile

T = os.path.abspath("target")
GEN = os.path.join(T, "generated-sources", "r")
for d in ("aar-res", "r-txt"):
    shutil.rmtree(os.path.join(T, d), ignore_errors=True)
for d in ("aar-res", "r-txt", "tmp", "classes", "test-classes/com/android/tools", GEN):
    os.makedirs(os.path.join(T, d), exist_ok=True)

libs = []  # (package, R.txt text) of each AAR whose classes may use R
res_dirs = []
for kind, out in (("main", "classes"), ("classes", "classes"), ("test", "test-classes")):
    for aar in sorted(glob.glob(os.path.join(T, "aar", kind, "*.aar"))):
        name = os.path.basename(aar)[:-4]
        with zipfile.ZipFile(aar) as z:
            names = z.namelist()
            for jar in [n for n in names if n == "classes.jar" or re.match(r"libs/[^/]+\.jar$", n)]:
                with zipfile.ZipFile(z.open(jar)) as j:
                    for e in j.namelist():
                        if not e.startswith("META-INF/") or e.startswith("META-INF/services/"):
                            j.extract(e, os.path.join(T, out))
            package = re.search(rb'package="([^"]+)"', z.read("AndroidManifest.xml")).group(1).decode()
            if "R.txt" in names and kind != "test":
                libs.append((package, z.read("R.txt").decode()))
            if kind == "main" and any(n.startswith("res/") and not n.endswith("/") for n in names):
                dest = os.path.join(T, "aar-res", name)
                z.extractall(dest, [n for n in names if n.startswith("res/")])
                res_dirs.append(os.path.join(dest, "res"))

def strip(m):
    return re.sub(r'\s+format="[^"]*"', "", m.group(0)) if 'name="android:' in m.group(0) else m.group(0)
for f in glob.glob(os.path.join(T, "aar-res", "*", "res", "values*", "*.xml")):
    s = open(f, encoding="utf-8").read()
    n = re.sub(r"<attr\b[^>]*>", strip, s)
    if n != s:
        open(f, "w", encoding="utf-8").write(n)

cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", "src/main/AndroidManifest.xml",
       "-I", "/usr/share/android-framework-res/framework-res.apk", "-S", "src/main/res"]
for r in res_dirs:
    cmd += ["-S", r]
cmd += ["-A", "src/main/assets"] if os.path.isdir("src/main/assets") else []
cmd += ["-J", GEN, "--output-text-symbols", os.path.join(T, "r-txt"),
        "-F", os.path.join(T, "resources.ap_")]
if subprocess.call(cmd):
    sys.exit("aapt failed")

# ids aapt gave: (type, name) -> (java type, value)
ids = {}
for line in open(os.path.join(T, "r-txt", "R.txt"), encoding="utf-8"):
    jt, typ, name, value = line.rstrip("\n").split(" ", 3)
    ids[typ, name] = (jt, value)

app = re.search(r'package="([^"]+)"', open("src/main/AndroidManifest.xml", encoding="utf-8").read()).group(1)
by_pkg = {}
for package, txt in libs:
    if package != app:
        by_pkg.setdefault(package, set()).update(tuple(l.split(" ")[1:3]) for l in txt.splitlines() if l.strip())
for package, keys in by_pkg.items():
    classes = {}
    for typ, name in sorted(keys):
        if (typ, name) in ids:
            jt, value = ids[typ, name]
            value = value.replace("{", "new int[] {") if jt == "int[]" else value
            classes.setdefault(typ, []).append("        public static %s %s = %s;\n" % (jt, name, value))
    d = os.path.join(GEN, *package.split("."))
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, "R.java"), "w", encoding="utf-8") as out:
        out.write("package %s;\n\npublic final class R {\n" % package)
        for typ, fields in classes.items():
            out.write("    public static final class %s {\n%s    }\n" % (typ, "".join(fields)))
        out.write("}\n")

with open(os.path.join(T, "test-classes", "com", "android", "tools", "test_config.properties"), "w") as f:
    f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n"
            % (os.path.abspath("src/main/AndroidManifest.xml"), os.path.join(T, "resources.ap_"), app))

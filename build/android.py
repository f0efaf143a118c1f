#!/usr/bin/env python3
"""Android build steps that Maven has no plugin for (run by exec-maven-plugin from pom.xml).

  android.py            unpack the AARs (classes into target/classes, res/ for aapt), compile res/ with
                        Debian's aapt into target/resources.apk plus the libraries' R classes, copy the
                        sources into target/src-main (the given *_Impl.java into target/src-impl, out of
                        kapt's sight), put libsodium where JNA looks and write Robolectric's test config.
  android.py after-kapt drop kapt's copies of the given *_Impl.java, so the given ones are compiled.
"""
import os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(ROOT, "target")
CLASSES = os.path.join(T, "classes")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
MANIFEST = os.path.join(ROOT, "src/main/AndroidManifest.xml")
GIVEN_IMPL = ["AlertDao_Impl", "PurgeDao_Impl", "RosterDao_Impl", "WebHistoryDao_Impl"]
# Files that cannot compile yet; each leaves once the class it needs lands.
EXCLUDED = [
]


def unpack_aars():
    aars = os.path.join(T, "aars")
    stamp = os.path.join(T, "aars.unpacked")
    res_dirs, packages = [], []
    for name in sorted(os.listdir(aars)):
        with zipfile.ZipFile(os.path.join(aars, name)) as z:
            pkg = re.search(rb'package="([^"]+)"', z.read("AndroidManifest.xml")).group(1).decode()
            res = [n for n in z.namelist() if n.startswith("res/") and not n.endswith("/")]
            if res:
                out = os.path.join(T, "aar-res", name[:-4])
                if not os.path.exists(stamp):
                    shutil.rmtree(out, ignore_errors=True)
                    for n in res:
                        folder = n.split("/")[1]
                        v = re.search(r"-v(\d+)", folder)
                        if v and int(v.group(1)) >= 30:
                            continue
                        dest = os.path.join(out, n)
                        os.makedirs(os.path.dirname(dest), exist_ok=True)
                        with open(dest, "wb") as f:
                            f.write(z.read(n))
                    rewrite_res(os.path.join(out, "res"))
                res_dirs.append(os.path.join(out, "res"))
                packages.append(pkg)
            if os.path.exists(stamp):
                continue
            jars = [n for n in z.namelist() if n == "classes.jar" or (n.startswith("libs/") and n.endswith(".jar"))]
            for j in jars:
                tmp = os.path.join(T, "aar-tmp.jar")
                with open(tmp, "wb") as f:
                    f.write(z.read(j))
                with zipfile.ZipFile(tmp) as cj:
                    for n in cj.namelist():
                        # a .kotlin_module lets kotlinc find the top-level functions (viewModels...)
                        if (not n.startswith("META-INF/") or n.endswith(".kotlin_module")) and not n.endswith("/"):
                            cj.extract(n, CLASSES)
                os.remove(tmp)
    open(stamp, "w").close()
    return res_dirs, sorted(set(packages) - {"com.fenletec.parent"})


def rewrite_res(res):
    """What aapt v1 cannot read in today's AARs, said in the forms it can."""
    macros, ids = {}, set()
    files = [os.path.join(d, f) for d, _, fs in os.walk(res) for f in fs if f.endswith(".xml")]
    for p in files:
        for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', open(p, encoding="utf-8").read()):
            macros[m.group(1)] = m.group(2).strip()
    for p in files:
        s = open(p, encoding="utf-8").read()
        t = re.sub(r'<macro name="[^"]+">[^<]*</macro>', "", s)
        t = re.sub(r"@macro/([\w.]+)", lambda m: macros[m.group(1)], t)
        t = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', t)
        t = re.sub(r'<id name="([^"]+)">\s*</id>', r'<item type="id" name="\1"/>', t)
        t = re.sub(r'<attr\s[^>]*name="android:[^>]*>', lambda m: re.sub(r'\s+format="[^"]*"', "", m.group(0)), t)
        t = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item type="dimen" name="\1">\2</item>', t)
        if t != s:
            open(p, "w", encoding="utf-8").write(t)
        ids.update(re.findall(r"@\+id/(\w+)", t))
    # aapt v1 reads an @id/x that comes before its @+id/x as missing: declare every id up front
    os.makedirs(os.path.join(res, "values"), exist_ok=True)
    open(os.path.join(res, "values", "aapt-ids.xml"), "w").write(
        "<resources>%s</resources>\n" % "".join('<item type="id" name="%s"/>' % i for i in sorted(ids)))


def lstar_package():
    """A tiny package named android that declares android:lStar (API 31), unknown to the API 29 framework."""
    d = os.path.join(T, "lstar")
    os.makedirs(os.path.join(d, "res/values"), exist_ok=True)
    open(os.path.join(d, "AndroidManifest.xml"), "w").write(
        '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n')
    open(os.path.join(d, "res/values/public.xml"), "w").write(
        '<resources><attr name="lStar" format="float"/>'
        '<public type="attr" name="lStar" id="0x01010647"/></resources>\n')
    apk = os.path.join(d, "lstar.apk")
    subprocess.check_call(["aapt", "package", "-f", "-x", "-M", os.path.join(d, "AndroidManifest.xml"),
                           "-S", os.path.join(d, "res"), "-I", FRAMEWORK, "-F", apk])
    return apk


def defined(res):
    """type -> names that res/ defines."""
    names = {}
    for d in os.listdir(res):
        typ = d.split("-")[0]
        for f in os.listdir(os.path.join(res, d)):
            p = os.path.join(res, d, f)
            if typ == "values":
                for tag, attrs in re.findall(r"<([\w-]+)(\s[^>]*)>", open(p, encoding="utf-8").read()):
                    a = dict(re.findall(r'(\w+)="([^"]*)"', attrs))
                    t = a.get("type") if tag == "item" else tag.split("-")[-1] if tag != "public" else None
                    if "name" in a and t and tag != "declare-styleable":
                        names.setdefault(t, set()).add(a["name"].replace(".", "_"))
            else:
                names.setdefault(typ, set()).add(f.split(".")[0])
    return names


def app_res():
    """src/main/res plus a public.xml that gives each resource the id the given R.java holds."""
    out = os.path.join(T, "app-res")
    shutil.rmtree(out, ignore_errors=True)
    shutil.copytree(os.path.join(ROOT, "src/main/res"), out)
    have = defined(out)
    r = open(os.path.join(ROOT, "src/main/java/com/fenletec/parent/R.java"), encoding="utf-8").read()
    styles = {n.replace(".", "_"): n for n in re.findall(r'<style name="([^"]+)"', "".join(
        open(os.path.join(out, "values", f), encoding="utf-8").read() for f in os.listdir(os.path.join(out, "values"))))}
    lines = []
    for typ, body in re.findall(r"static final class (\w+) \{(.*?)\n    \}", r, re.S):
        if typ == "anim":
            continue  # aapt v1 keeps type 0x01 for attr; nothing reads R.anim
        for name, value in re.findall(r"int (\w+) = (\d+);", body):
            if typ == "id":
                lines.append('<item type="id" name="%s"/>' % name)
            elif name not in have.get(typ, ()):
                continue
            lines.append('<public type="%s" name="%s" id="0x%08x"/>' % (typ, styles.get(name, name) if typ == "style" else name, int(value)))
    open(os.path.join(out, "values", "public.xml"), "w").write("<resources>\n%s\n</resources>\n" % "\n".join(lines))
    return out


def aapt(res_dirs, packages):
    gen = os.path.join(T, "gen-r")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--non-constant-id", "-M", MANIFEST,
           "-I", FRAMEWORK, "-I", lstar_package(), "-S", app_res()]
    for d in res_dirs:
        cmd += ["-S", d]
    if os.path.isdir(os.path.join(ROOT, "src/main/assets")):
        cmd += ["-A", os.path.join(ROOT, "src/main/assets")]
    cmd += ["-J", gen, "--extra-packages", ":".join(packages), "-F", os.path.join(T, "resources.apk")]
    run = subprocess.run(cmd, stderr=subprocess.PIPE, text=True)
    # the lstar package makes aapt warn once per lookup of attr 0x01010647: keep the rest
    sys.stderr.write("".join(l for l in run.stderr.splitlines(True) if not l.startswith("ResourceType W")))
    if run.returncode:
        sys.exit("aapt failed")
    for given in ["com/fenletec/parent/R.java", "androidx/viewpager/R.java"]:
        if os.path.exists(os.path.join(gen, given)):
            os.remove(os.path.join(gen, given))
    return gen


def copy_sources(gen):
    src, impl = os.path.join(T, "src-main"), os.path.join(T, "src-impl")
    for d in (src, impl):
        shutil.rmtree(d, ignore_errors=True)
    roots = [os.path.join(ROOT, "src/main/java"), gen]
    stubs = os.path.join(ROOT, "stubs")
    if os.path.isdir(stubs):
        roots += [os.path.join(stubs, d) for d in sorted(os.listdir(stubs)) if os.path.isdir(os.path.join(stubs, d))]
    for root in roots:
        for d, _, fs in os.walk(root):
            for f in fs:
                rel = os.path.relpath(os.path.join(d, f), root)
                if not f.endswith((".kt", ".java")) or rel in EXCLUDED:
                    continue
                dest = os.path.join(impl if f[:-5] in GIVEN_IMPL else src, rel)
                os.makedirs(os.path.dirname(dest), exist_ok=True)
                shutil.copy2(os.path.join(d, f), dest)


def natives_and_config():
    jar = [f for f in os.listdir(os.path.join(T, "natives")) if f.startswith("lazysodium-java")][0]
    with zipfile.ZipFile(os.path.join(T, "natives", jar)) as z:
        for inside, jna in (("linux64", "linux-x86-64"), ("arm64", "linux-aarch64")):
            os.makedirs(os.path.join(CLASSES, jna), exist_ok=True)
            with open(os.path.join(CLASSES, jna, "libsodium.so"), "wb") as f:
                f.write(z.read(inside + "/libsodium.so"))
    conf = os.path.join(CLASSES, "com/android/tools")
    os.makedirs(conf, exist_ok=True)
    open(os.path.join(conf, "test_config.properties"), "w").write(
        "android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.fenletec.parent\n"
        % (MANIFEST, os.path.join(T, "resources.apk")))


def main():
    if sys.argv[1:] == ["after-kapt"]:
        kapt = os.path.join(T, "generated-sources/kapt/compile/com/fenletec/parent/data")
        for name in GIVEN_IMPL:
            p = os.path.join(kapt, name + ".java")
            if os.path.exists(p):
                os.remove(p)
        return
    os.makedirs(CLASSES, exist_ok=True)
    res_dirs, packages = unpack_aars()
    copy_sources(aapt(res_dirs, packages))
    natives_and_config()


if __name__ == "__main__":
    main()

#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the classes of every AAR on the class path,
# builds the content database asset from its SQL seed and makes R and the resources apk with aapt.
set -euo pipefail
target=$(realpath "${1:-target}")
cd "$(dirname "$0")/.."
aars=$target/aars
framework=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

mkdir -p $target/classes $target/test-classes $target/generated-sources/r $target/assets
for file in $(find $aars -name '*.aar'); do
    [ -d "${file%.aar}" ] || unzip -qo "$file" -d "${file%.aar}"
done
manifests=$(find $aars -name AndroidManifest.xml -not -path '*/aapt/*' -not -path '*/res/*' | sort)
for manifest in $manifests; do
    aar=$(dirname "$manifest")
    case $aar in
        */androidx/test/*) out=$target/test-classes ;;
        *) out=$target/classes ;;
    esac
    for jar in $aar/classes.jar $aar/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d $out; fi
    done
done

# The content database: src/main/sql/*.sql in name order, into the assets the app copies it from.
cp -r src/main/assets/. $target/assets/ 2>/dev/null || true
db=$target/assets/$(sed -n 's:.*<string name="database_name"[^>]*>\(.*\)</string>.*:\1:p' src/main/res/values/config.xml 2>/dev/null).sqlite
if ls src/main/sql/*.sql >/dev/null 2>&1; then
    rm -f "$db"
    cat src/main/sql/*.sql | sqlite3 "$db"
fi

# One aapt run over the app's and the libraries' resources (AndroidX left out: its attrs clash).
res=() packages=pl.wm.coreguide:pl.wm.mobilneapi
for manifest in $manifests; do
    dir=$(dirname "$manifest")
    case $dir in */androidx/*) continue ;; esac
    [ -d "$dir/res" ] || continue
    res+=(-S "$dir/res")
    packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -1)
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I "$framework" --extra-packages "$packages" \
    -J $target/generated-sources/r -F $target/luxdom.ap_ -A $target/assets

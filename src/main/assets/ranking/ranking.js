// The ranking page: the server's ranking (ranking.getNewdata: {list: [{brand, model, name, modelId, buId,
// score, s}]}) with this device's row (ranking.getMydata), through the app's "ranking" bridge.
function esc(t) { return String(t == null ? '' : t).replace(/&/g, '&amp;').replace(/</g, '&lt;'); }
function parse(text) { try { return JSON.parse(text) || {}; } catch (e) { return {}; } }
function themeModeCallJs(mode) { document.body.className = 'theme' + mode; }
var devices = [];
function compare(i) {
    var d = devices[i];
    ranking.callBackCmp(JSON.stringify({brand: d.brand, name: d.name, model: d.model, buId: '' + d.buId,
        modelId: '' + d.modelId, avgscore: '' + d.score, device: d.device || '', memory: '', phonememory: '',
        score: d.score, s: d.s || []}));
}
function details(i) {
    var d = devices[i];
    ranking.gocomments(d.name, '' + d.score, '' + d.buId, '' + d.modelId, d.model, d.brand, d.device || '', '', '');
}
function show() {
    themeModeCallJs(ranking.themeModeCallNative());
    var me = parse(ranking.getMydata());
    devices = parse(ranking.getNewdata()).list || [];
    var html = '<p><b>' + esc(me.name) + '</b> ' + esc(me.score) + ' <button onclick="ranking.callBackMy()">'
        + LABELS.mine + '</button> <button onclick="ranking.startTest()">' + LABELS.test + '</button></p><ol>';
    for (var i = 0; i < devices.length; i++) {
        html += '<li>' + esc(devices[i].name) + ' ' + esc(devices[i].score) + ' <button onclick="compare(' + i
            + ')">' + LABELS.compare + '</button> <button onclick="details(' + i + ')">' + LABELS.details
            + '</button></li>';
    }
    document.getElementById('list').innerHTML = html + '</ol>' + (devices.length ? '' : '<p>' + LABELS.empty + '</p>');
}
